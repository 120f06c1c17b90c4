package cn.uc.gamesdk.sa.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Formats dates by capsulating the {@link android.text.format.DateFormat}
 * 
 */
public class DateFormatter {
	public static final char MILLIS_FORMAT_CHAR = 'f';

	/**
	 * The replacement for the {@link android.text.format.DateFormat#format},
	 * additionally replacing runs of 'f' with the zero-padded milliseconds
	 * 
	 * @param inFormat
	 * @param inDate
	 */
	public static final CharSequence format(final CharSequence inFormat,
			Date inDate) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(inDate);
		CharSequence tmpResult = DateFormat.format(inFormat, cal);
		SpannableStringBuilder s = new SpannableStringBuilder(tmpResult);
		int len = s.length();
		int count;
		for (int i = 0; i < len; i += count) {
			count = 1;

			int c = s.charAt(i);

			for (; i + count < len; count += 1) {
				if (s.charAt(i + count) != c) {
					break;
				}
			}

			String replacement = null;
			switch (c) {
			case MILLIS_FORMAT_CHAR:
				replacement = padNumber(cal.get(Calendar.MILLISECOND), count);
				break;
			}
			if (replacement != null) {
				s.replace(i, i + count, replacement);
				// sync count and len, since the replaced text may have
				// another length
				count = replacement.length();
				len = s.length();
			}
		}
		return inFormat instanceof Spanned ? new SpannedString(s)
				: s.toString();
	}

	/**
	 * add zeros to front for special length
	 * 
	 * @param val
	 * @param minDigits
	 *            min length of result
	 * @return string with length of minDigits
	 */
	private static final String padNumber(int val, int minDigits) {
		String str = String.valueOf(val);
		if (str.length() < minDigits) {
			char[] buf = new char[minDigits];
			for (int i = 0; i < minDigits; i++) {
				buf[i] = '0';
			}
			str.getChars(0, str.length(), buf, minDigits - str.length());
			str = new String(buf);
		}
		return str;
	}
}
