/*
 * Joins the map entries as key=value pairs separated by &, in the map's iteration order. Each key
 * and value is URL-encoded as UTF-8, and a null value becomes empty, so {a: null} gives "a=".
 */
package cn.uc.paysdk.common.webtools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数工具
 */
public class ParameterUtil {

	/** 参数转为UTF-8编码的 k1=v1&amp;k2=v2 形式 */
	public static String mapToUrl(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
