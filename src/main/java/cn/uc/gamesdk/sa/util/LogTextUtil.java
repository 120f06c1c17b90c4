/*
 * Formats exception stack traces and backtick-separated log, timing and heartbeat lines for the
 * SDK's internal logs. Timestamps come from StringUtil.formatCurrentTime with the shared pattern,
 * and the log line also embeds the APN name looked up through ConfigKeys.appContext.
 */
package cn.uc.gamesdk.sa.util;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 负责内部日志的文本格式化控制<br>
 * */
public class LogTextUtil {
	private final static String TIMESTAMP_PATTERN = "yyyy-MM-dd kk:mm:ss.fff";

	/**
	 * 拿到异常栈内容<br>
	 * 返回的内容是文本形式<br>
	 * 
	 * @param e
	 *            当前的异常
	 * @return e的异常栈的字符型
	 */
	public static String stackTraceToString(Throwable e) {
		// 将exception转成流来获取异常栈
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);

		// printStackTrace writes into the in-memory buffer, which toString then decodes with the
		// default charset.
		e.printStackTrace(ps);
		return baos.toString();
	}

	/** 把异常栈的换行转成页面换行，使之可以在页面正常显示 **/
	public static String stackTraceToHtml(Throwable e) {
		String traceInfo = stackTraceToString(e);
		// Newlines become <br> first and carriage returns are dropped after, so "\r\n" ends up as
		// one <br>.
		return traceInfo.replace("\n", "<br>").replace("\r", "");
	}

	/**
	 * 把计时器的内容变成一个消息内容<br>
	 * 这个方法用于计时器采集内容的记录
	 * */
	@SuppressLint("DefaultLocale")
	public static String formatTimingLine(String category, String message,
			long startTimeMs, String logFrom, String csId, String distributedId) {
		String log;
		if (logFrom == null)
			logFrom = "";
		// Eight fields ending in CRLF: time, category, message, start millis, current millis,
		// csId, distributedId, logFrom; a null logFrom prints as empty.
		log = String.format("%s`%s`%s`%d`%d`%s`%s`%s\r\n",
				StringUtil.formatCurrentTime(TIMESTAMP_PATTERN), category, message,
				startTimeMs, System.currentTimeMillis(), csId, distributedId,
				logFrom);
		return log;
	}

	@SuppressLint("DefaultLocale")
	public static String formatLogLine(String className, String methodName,
			int logLevel, String message, String exception, String stackTrace,
			String csId, String distributedId) {
		String log;
		if (exception == null)
			exception = "";
		String apn = ApnUtil.getApnName(ConfigKeys.appContext);
		// Ten fields with no line terminator; a null exception prints as empty.
		log = String.format("%s`%s`%s`%s`%s`%d`%s`%s`%s`%s",
				StringUtil.formatCurrentTime(TIMESTAMP_PATTERN), className, methodName,
				csId, distributedId, logLevel, message, apn, exception,
				stackTrace);
		return log;
	}

	/**
	 * 格式化心跳日志
	 * */
	public static String formatHeartbeat(String business, String logTime,
			String csId, String distributedId, int timeInterval) {
		// Three empty fields follow business; logTime t, business b, csId c, id d and interval 30
		// give "t`b````c`d`tl:30".
		String log = String.format("%s`%s````%s`%s`tl:%s", logTime, business,
				csId, distributedId, timeInterval);
		return log;
	}
}
