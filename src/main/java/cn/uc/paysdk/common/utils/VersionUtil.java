/*
 * Compares dot-separated version strings segment by segment as integers, treating missing segments
 * as 0.
 */
package cn.uc.paysdk.common.utils;

/**
 * 版本号工具
 */
public class VersionUtil {

	/**
	 * 比较点分数字版本号，缺少的段按0计
	 * @return v1小于、等于、大于v2时分别返回负数、0、正数
	 */
	public static int versionCompare(String v1, String v2) {
		String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
		String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		try {
			// Non-numeric or empty segments count as 0, so "1.a" equals "1.0", and a null version
			// equals "0".
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
