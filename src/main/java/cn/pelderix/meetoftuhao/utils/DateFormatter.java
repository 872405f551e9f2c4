/*
 * Parses server date text with one fixed pattern and reformats it; text that fails to parse,
 * including null, is returned unchanged.
 */
package cn.pelderix.meetoftuhao.utils;

import cn.pelderix.meetoftuhao.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化服务器返回的日期
 */
public class DateFormatter {

	// 服务器返回的日期格式
	private static final String SERVER_PATTERN = Strings.text("yyyy-MM-dd HH:mm");

	/**
	 * The full weekday name in the default locale.
	 */
	private static final String WEEKDAY_PATTERN = Strings.text("EEEE");

	public static String formatDate(String dateText, String pattern) {
		Date date = parse(dateText);
		if (date == null) {
			return dateText;
		}
		return format(date, pattern);
	}

	// 日期 + 星期，timePattern 不为空时再加上时间
	public static String formatDateWithWeekday(String dateText, String datePattern, String timePattern) {
		Date date = parse(dateText);
		if (date == null) {
			return dateText;
		}
		// For example, with timePattern null the result is the date, a space and the weekday; a
		// time pattern adds one more space and the time.
		String result = format(date, datePattern) + " " + format(date, WEEKDAY_PATTERN);
		if (timePattern != null) {
			result = result + " " + format(date, timePattern);
		}
		return result;
	}

	private static String format(Date date, String pattern) {
		// A new SimpleDateFormat on each call means no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static Date parse(String dateText) {
		try {
			// Any exception, including one from null input, yields null, which the public methods
			// treat as a signal to return the input.
			return new SimpleDateFormat(SERVER_PATTERN, Locale.getDefault()).parse(dateText);
		} catch (Exception e) {
			return null;
		}
	}
}
