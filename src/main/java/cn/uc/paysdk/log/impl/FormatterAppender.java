/*
 * Serves as the base for log outputs and holds a formatter for subclasses. append is the
 * asynchronous path, appendSync the synchronous one, and formatLog turns an event into text.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogFormatter;

/**
 * 使用格式化器输出日志的Appender
 */
public abstract class FormatterAppender {
	protected LogFormatter mFormatter;

	/** 异步输出日志 */
	public abstract void append(LogContext context, LogEvent event);

	/** 同步输出日志 */
	public abstract void appendSync(LogContext context, LogEvent event);

	/** 格式化日志事件 */
	protected abstract String formatLog(LogContext context, LogEvent event);
}
