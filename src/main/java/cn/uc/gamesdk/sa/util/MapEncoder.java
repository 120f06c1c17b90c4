package cn.uc.gamesdk.sa.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A helper class to encode a {@link Map}<<code>String</code>, <code>String</code>> to {@link String}
 *
 */
public class MapEncoder {
	/**
	 * encode the specified {@link Map} to a {@link String}, use the backtick(`)
	 * as separator.
	 */
	public static String encodeWithBacktick(Map<String, String> content) {
		if (null == content || content.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = content.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = content.get(key);
			value = null == value ? "" : value;
			sb.append(key).append("=").append(value).append("`");
		}
		// delete the backtick at the end
		int len = sb.length();
		sb.delete(len - 1, len);
		return sb.toString();
	}

	/**
	 * Encode the specified key-value pair to a {@link String}, use the colon(:)
	 * as separator.
	 */
	public static String encodePair(String key, String field) {
		Map<String, String> infoMap = new HashMap<String, String>(1);
		infoMap.put(key, field);
		return encodeWithPipe(infoMap);
	}

	/**
	 * encode the specified {@link Map} to a {@link String}, use the pipe(|) as
	 * separator.
	 */
	public static String encodeWithPipe(Map<String, String> content) {
		if (null == content || content.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = content.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = content.get(key);
			value = null == value ? "" : value;
			sb.append(key).append(":").append(value).append("|");
		}
		// delete the pipe at the end
		int len = sb.length();
		sb.delete(len - 1, len);
		return sb.toString();
	}
}
