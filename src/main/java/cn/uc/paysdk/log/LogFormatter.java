/*
 * Turns log entries into upload text whose first line is the kind string set by the subclass.
 */
package cn.uc.paysdk.log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 日志格式化：把日志条目转为一段上传文本，首行为日志类型(sys/stat/fatal/anr)
 */
public abstract class LogFormatter {
	private final String kind;

	protected LogFormatter(String kind) {
		this.kind = kind;
	}

	/** 日志文件中的全部条目 */
	public String format(LogContext context, JSONArray logs) throws JSONException {
		StringBuilder sb = new StringBuilder(kind);
		for (int i = 0; i < logs.length(); i++) {
			// For example, kind "k" with entries "a" and "b" gives "k\na\nb", and an empty array
			// gives just "k".
			sb.append('\n').append(logs.getString(i));
		}
		return sb.toString();
	}

	/** 单条日志事件 */
	public String format(LogContext context, LogEvent event) {
		return kind + '\n' + event.getMessage();
	}
}
