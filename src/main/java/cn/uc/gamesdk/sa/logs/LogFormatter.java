package cn.uc.gamesdk.sa.logs;

import android.annotation.SuppressLint;

import cn.uc.gamesdk.sa.util.ApnUtil;
import cn.uc.gamesdk.sa.util.ConfigKeys;
import cn.uc.gamesdk.sa.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 
 * LogFormatter<br>
 *         功能描述：日志格式处理
 * 
 */
public class LogFormatter {

	private static final String EMPTY_STRING = "";

	/**
	 * 把异常转换成针对异常的堆栈信息
	 * 
	 * @param exception
	 * @return 堆栈信息
	 */
	public static String stackTraceOf(Exception exception) {
		// Prints the stack into an in-memory buffer. toString decodes it with the platform default
		// charset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		exception.printStackTrace(ps);
		return baos.toString();
	}
	
	/**
	 * 把异常转换成针对异常的堆栈信息（去掉换行）
	 * 
	 * @param exception
	 * @return 单行的堆栈信息
	 */
	public static String stackTraceOneLine(Exception exception) {
		String stack = LogFormatter.stackTraceOf(exception);
		// Both separators are removed so CRLF stacks collapse too. The frames then run together,
		// still split by their leading tab.
		stack = stack.replace("\n", "");
		stack = stack.replace("\r", "");
		return stack;
	}

	/**
	 * 
	 * 格式化日志行
	 * 
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 * @param errorLevel
	 *            错误等级
	 * @param errorCategory
	 *            错误类型
	 * @param content
	 *            记录内容，null的话记录“”
	 * @param logFrom
	 *            日志位置来源
	 * @param csid
	 *            全局唯一编码
	 * @param userId
	 *            用户uid
	 * 
	 * @return 按格式处理后的文本
	 * 
	 */
	@SuppressLint("DefaultLocale")
	public static String formatLogLine(String className, String methodName,
			int errorLevel, String errorCategory, String content,
			String logFrom, String csid, String userId) {
		// A null content is logged as an empty field, so the line keeps all its fields.
		if (null == content) {
			content = LogFormatter.EMPTY_STRING;
		}

		// Depends on ConfigKeys.appContext, so it must be set before any log line is formatted.
		String apnName = ApnUtil.getApnName(ConfigKeys.appContext);

		String line = String.format("",
				StringUtil.safeString(""), className, methodName, csid,
				userId, errorLevel, errorCategory, apnName, content,
				logFrom);

		return line;

	}

	/**
	 * 
	 * 格式化埋点事件行
	 * 
	 * @param event
	 *            事件
	 * @param step
	 *            步骤
	 * @param startTime
	 *            事件开始时间
	 * @param content
	 *            记录内容，null的话记录""
	 * @param csid
	 *            全局唯一编码
	 * @param userId
	 *            用户uid
	 * 
	 * @return 按格式处理后的文本
	 * 
	 */
	@SuppressLint("DefaultLocale")
	public static String formatEvent(String event, String step,
			long startTime, String content, String csid, String userId) {
		if (null == content) {
			content = LogFormatter.EMPTY_STRING;
		}

		// Backtick-separated fields ending in CRLF: safeString field, event, step, start time,
		// current millis, csid, userId, content. Example: event "pay", step "open", start 100, now
		// 250 gives "…`pay`open`100`250`…".
		String line = String.format("%s`%s`%s`%d`%d`%s`%s`%s\r\n",
				StringUtil.safeString(""), event, step, startTime,
				System.currentTimeMillis(), csid, userId, content);

		return line;
	}

	/**
	 * 
	 * 格式化为开发需求的心跳埋点数据
	 * 
	 * @param event
	 *            事件
	 * @param timeStamp
	 *            时间戳
	 * @param csid
	 *            全局唯一编码
	 * @param userId
	 *            用户uid
	 * @param heartbeatInterval
	 *            心跳间隔
	 * 
	 * @return 按格式处理后的文本
	 * 
	 */

	public static String formatHeartbeat(String event, String timeStamp,
			String csid, String userId, int heartbeatInterval) {

		String line = String.format("",
				timeStamp, event, csid, userId, heartbeatInterval);

		return line;
	}

}
