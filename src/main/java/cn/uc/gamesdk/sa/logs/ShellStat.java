/*
 * Reports statistics events. Each report goes to the log dispatcher from DispatcherHolder as a
 * Bundle with "stat_event" and "stat_content". When no dispatcher exists, the report falls back to
 * ShellLog's console and a local "shellstat" file. A static dispatching flag guards re-entry: a
 * report made while a dispatch is in progress is written locally instead of going back through the
 * dispatcher.
 */
package cn.uc.gamesdk.sa.logs;

import android.os.Bundle;

import cn.uc.gamesdk.sa.plugin.DispatcherHolder;
import cn.uc.gamesdk.sa.util.Checks;
import cn.uc.gamesdk.sa.iface.IDispatcher;

public class ShellStat
{
	/**
	 * Both public methods pass this empty command to the dispatcher's invoke.
	 */
	private static final String EMPTY_COMMAND = "";

	/**
	 * log 文件名称
	 */
	private static final String STAT_FILE_NAME = "shellstat";

	/**
	 * IDispatcher 是否正在处理中
	 */
	private static boolean dispatching = false;

	/**
	 * 统计一个event
	 * 
	 * @param event
	 *            事件
	 */
	public static void reportEvent(String event)
	{
		// An event-only report sends empty content.
		dispatchStat(EMPTY_COMMAND, event, "");
	}

	/**
	 * 对于具体的event 执行具体的统计操作
	 * 
	 * @param event
	 *            事件
	 * @param content
	 *            记录的内容
	 */
	public static void reportStat(String event, String content)
	{
		dispatchStat(EMPTY_COMMAND, event, content);
	}

	/**
	 * 执行统计操作
	 * 
	 * @param command
	 *            注册的命令
	 * @param event
	 *            事件
	 * @param content
	 *            要记录的内容
	 */
	private static void dispatchStat(String command, String event,
			String content)
	{
		// 阻止循环调用IDispatcher对象
		if (dispatching)
		{
			writeStatLog(event, content);

		} else
		{
			// The flag is set before the dispatcher lookup, so a report raised from inside invoke
			// takes the local branch above instead of recursing.
			dispatching = true;

			try
			{
				IDispatcher logDispatcher =
						DispatcherHolder.getInstance().getLogDispatcher();
				if (logDispatcher != null)
				{
					// 通过框架内部的日志接口传递数据
					Bundle bundle = new Bundle();
					bundle.putString("stat_event", event);
					bundle.putString("stat_content", content);
					logDispatcher.invoke(command, bundle, null, null);

				} else
				{
					writeStatLog(event, content);

				}
			} catch (Throwable t)
			{
				// Any Throwable, including one from the dispatcher, is dropped, so reporting never
				// throws to the caller.
				Checks.ignore(t);// 忽略错误信息
			}

			finally
			{
				// The flag is cleared in finally, so a failed dispatch does not leave later
				// reports stuck on the local path.
				dispatching = false;
			}
		}

		return;
	}

	/**
	 * 将数据写到log存放文件中
	 * 
	 * @param event
	 * @param content
	 */
	private static void writeStatLog(String event, String content)
	{
		// printLog prints only while ShellLog is enabled.
		ShellLog.printLog(ShellLog.LEVEL_INFO, "stat : "
				+ event);
		// formatEvent builds a backtick-separated line with an empty step, csid and userId, and
		// its start and end times are both about now. writeLogFile skips writing when no log
		// directory is set.
		ShellLog.writeLogFile(LogFormatter.formatEvent(event, "",
				System.currentTimeMillis(), content, "",
				""), STAT_FILE_NAME);
	}

}
