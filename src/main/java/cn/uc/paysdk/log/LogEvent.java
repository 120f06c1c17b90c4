/*
 * Wraps one immutable log message string that formatters turn into upload text.
 */
package cn.uc.paysdk.log;

/**
 * 一条日志事件
 */
public class LogEvent {
	private final String message;

	public LogEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
