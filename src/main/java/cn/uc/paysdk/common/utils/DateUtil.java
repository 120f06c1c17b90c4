/*
 * Creates a new SimpleDateFormat on every call because SimpleDateFormat is not thread-safe and
 * cannot be shared. Locale.US keeps output independent of the device locale, and parse throws
 * ParseException on bad input.
 */
package cn.uc.paysdk.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static Date parse(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(date);
	}
}
