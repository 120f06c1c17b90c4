package cn.uc.gamesdk.sa.logs;

import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.plugin.DispatcherHolder;
import cn.uc.gamesdk.sa.util.Checks;
import cn.uc.gamesdk.sa.util.FileUtil;
import cn.uc.gamesdk.sa.util.LogTextUtil;
import cn.uc.gamesdk.sa.util.StringUtil;
import cn.uc.gamesdk.sa.iface.IDispatcher;

import java.io.File;

public class ShellLog
{

	/**
	 * 文件所属的TAG标识
	 */
	public static final String TAG = "";

	/**
	 * INFO 级别，用于输出重要信息
	 */
	protected static final int LEVEL_INFO = 1;

	/**
	 * DEBUG 级别，用于输出一些方法流程参数日志
	 */
	protected static final int LEVEL_DEBUG = 2;

	/**
	 * WARN 级别， 表示异常日志
	 */
	protected static final int LEVEL_WARN = 3;

	/**
	 * ERROR 级别，用于输出部分错误日志
	 */
	protected static final int LEVEL_ERROR = 4;

	/**
	 * log 文件名称
	 */
	private static final String LOG_FILE_NAME = "shelllog";

	/**
	 * log文件存放路径
	 */
	private static String logDir = "";

	/**
	 * log 文件开关 控制输入日志
	 */
	private static boolean enabled = false;

	/**
	 * IDispatcher 是否正在处理中
	 */
	private static boolean dispatching = false;

	/**
	 * 设定文件存放路径
	 * 
	 * @param path
	 */
	public static void setLogDir(String path)
	{
		logDir = path;
		// 当不存在路径的时候
		FileUtil.makeDirs(path);

		if (!logDir.endsWith(File.separator))
		{
			logDir = logDir + File.separator;
		}
	}

	/**
	 * 开启log 文件
	 * 
	 * @param isEnabled
	 */
	public static void setEnabled(boolean isEnabled)
	{
		enabled = isEnabled;
	}

	/**
	 * 获取 log 文件状态
	 */
	public static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * 以 INFO 级别输出 log
	 * 
	 * @param className
	 *            log信息发出的类名
	 * @param methodName
	 *            log信息发出的方法名
	 * @param msg
	 *            log文本
	 */
	public static void info(String className, String methodName, String msg)
	{
		logAtLevel(LEVEL_INFO, className, methodName, msg, null);
	}

	/**
	 * 以 DEBUG 级别输出 log
	 * 
	 * @param className
	 *            log信息发出的类名
	 * @param methodName
	 *            log信息发出的方法名
	 * @param msg
	 *            log文本
	 */
	public static void debug(String className, String methodName, String msg)
	{
		logAtLevel(LEVEL_DEBUG, className, methodName, msg, null);
	}

	/**
	 * 以 WARN 级别输出 log
	 * 
	 * @param className
	 *            log信息发出的类名
	 * @param methodName
	 *            log信息发出的方法名
	 * @param msg
	 *            log文本
	 */
	public static void warn(String className, String methodName, String msg)
	{
		warnWithException(className, methodName, msg, null);
	}

	/**
	 * 以 WARN 级别输出 log ,并且将 exception的stackTrace 信息也一并纳入输出
	 * 
	 * @param className
	 *            log信息发出的类名
	 * @param methodName
	 *            log信息发出的方法名
	 * @param msg
	 *            log文本
	 * @param e
	 *            需要一并输出的异常信息
	 */
	public static void warnWithException(String className, String methodName,
			String msg, Exception e)
	{
		logAtLevel(LEVEL_WARN, className, methodName, msg, e);
	}

	/**
	 * 以 ERROR 级别输出 log，并且将 exception的stackTrace
	 * 信息也一并纳入输出。
	 * 
	 * @param className
	 *            log信息发出的类名
	 * @param methodName
	 *            log信息发出的方法名
	 * @param errorCategory
	 *            错误类别
	 * @param msg
	 *            log文本
	 * @param e
	 *            异常信息
	 * @param errLevel
	 *            错误等级
	 */
	public static void errorWithCategory(String className, String methodName,
			String errorCategory, String msg, Exception e, int errLevel)
	{
		try
		{
			if (e != null)
			{
				if (!(StringUtil.isEmpty(msg)))
				{
					msg += LogTextUtil.stackTraceToString(e);
				} else
				{
					msg = LogTextUtil.stackTraceToString(e);
				}
			}

			msg = LogTextUtil.formatLogLine(className, methodName,
					errLevel, errorCategory, msg, "GameSdk",
					"", "");

			dispatchLog(LEVEL_ERROR, msg);

		} catch (Exception ex)
		{
			// do nothing
		}
	}

	/**
	 * 执行打印log操作
	 * 
	 * @param logLevel
	 *            log 级别
	 * @param className
	 *            log 发起的类名
	 * @param methodName
	 *            log 发起的方法名
	 * @param msg
	 *            log 文本
	 * @param e
	 *            需要打印的异常
	 */
	private static void logAtLevel(int logLevel, String className,
			String methodName, String msg, Exception e)
	{

		try
		{
			if (e != null)
			{
				if (!(StringUtil.isEmpty(msg)))
				{
					msg += LogTextUtil.stackTraceToString(e);
				} else
				{
					msg = LogTextUtil.stackTraceToString(e);
				}
			}

			className = null == className ? ""
					: className;
			methodName = null == methodName ? ""
					: methodName;

			msg = String.format("%s`%s`%s", className, methodName, msg);

			dispatchLog(logLevel, msg);

		} catch (Exception ex)
		{
			// do nothing
		}
	}

	/**
	 * 执行打印log操作
	 * 
	 * @param logLevel
	 *            log 日志等级
	 * @param content
	 *            log 内容
	 */
	private static void dispatchLog(int logLevel, String content)
	{

		// 阻止循环调用IDispatcher对象
		if (dispatching)
		{
			printLog(logLevel, content);

			// 当需要写入文件时，对error打印文本
			if (logLevel >= LEVEL_ERROR)
			{
				writeLogFile(content, LOG_FILE_NAME);
			}

		} else
		{
			dispatching = true;

			try
			{
				IDispatcher logDispatcher =
						DispatcherHolder.getInstance().getLogDispatcher();
				if (logDispatcher != null)
				{

					// 通过框架内部的日志接口传递数据
					Bundle bundle = new Bundle();

					bundle.putString("log_tag", TAG);
					bundle.putString("log_content", content);

					String logCommand = levelCommand(logLevel);

					logDispatcher.invoke(logCommand, bundle, null, null);

				} else
				{
					printLog(logLevel, content);

					// 当需要写入文件时，对error打印文本
					if (logLevel >= LEVEL_ERROR)
					{
						writeLogFile(content, LOG_FILE_NAME);
					}
				}
			} catch (Throwable t)
			{
				Checks.ignore(t);// 忽略错误信息
			}

			finally
			{
				dispatching = false;
			}
		}

		return;
	}

	/**
	 * 使用android的log接口打印log文本
	 * 
	 * @param logLevel
	 *            log 日志等级
	 * @param content
	 *            log 内容
	 */
	protected static void printLog(int logLevel, String content)
	{
		if (enabled)
		{
			String tempStr = content.replace("`", "\n");
			switch (logLevel)
			{
			case LEVEL_INFO:
				Log.i(TAG, tempStr);
				break;
			case LEVEL_DEBUG:
				Log.d(TAG, tempStr);
				break;
			case LEVEL_WARN:
				Log.w(TAG, tempStr);
				break;
			case LEVEL_ERROR:
				Log.e(TAG, tempStr);
				break;
			default:
				break;
			}

		}

		return;
	}

	/**
	 * 存储log文本到相应的文件中
	 * 
	 * @param content
	 *            log文本
	 * @param fileName
	 *            log文件名
	 */
	protected static void writeLogFile(String content, String fileName)
	{
		Checks.assertTrue((logDir != null && (!logDir.isEmpty())));

		if (logDir == null || logDir.isEmpty())
		{
			return;
		}

		String logFile = logDir + fileName;

		if (!(content.endsWith("\n") || content
				.endsWith("\r\n")))
		{
			content += "\n";
		}

		boolean bRet = FileUtil.appendBytes(logFile, content.getBytes());

		Checks.assertTrue(bRet);

		return;
	}

	/**
	 * 根据log级别选择接口commond
	 * 
	 * @param logLevel
	 * @return 接口command
	 */
	private static String levelCommand(int logLevel)
	{
		String command = "";

		switch (logLevel)
		{
		case LEVEL_INFO:
			command = "log_i";
			break;
		case LEVEL_DEBUG:
			command = "log_d";
			break;
		case LEVEL_WARN:
			command = "log_w";
			break;
		case LEVEL_ERROR:
			command = "log_e";
			break;
		default:
			command = "log_i";
			break;
		}

		return command;
	}
}
