/*
 * Holds small stateless static string helpers.
 */
package cn.uc.gamesdk.sa.util;

import java.util.Date;

/**
 * 字符串工具
 * */
public class StringUtil {

	/** 去掉数组中每个字符串前后的空格 **/
	public static String[] trimAll(String[] strs) {
		// Returns a new array of the same length in which null elements stay null; a null array
		// throws NullPointerException.
		String[] result = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = strs[i] == null ? null : strs[i].trim();
		}
		return result;
	}

	/** 字符串为null或长度为0 **/
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null转为空串 **/
	public static String safeString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 按格式输出当前时间，格式见 {@link DateFormatter#format(CharSequence, Date)}
	 * */
	public static String formatCurrentTime(String pattern) {
		// Takes the time at the moment of the call and leaves the pattern handling to
		// DateFormatter.
		return DateFormatter.format(pattern, new Date()).toString();
	}
}
