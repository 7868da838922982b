/*
 * Formats timestamps as text: one method takes milliseconds and a caller's formatter, the other
 * takes seconds and a pattern.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

	/** 毫秒时间按格式输出 */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	/** 秒数时间戳(服务器时间)按格式输出 */
	public static String getStrTime(long timeInSeconds, String pattern) {
		// Seconds are scaled to milliseconds in long arithmetic, and the default time zone
		// applies.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeInSeconds * 1000L));
	}
}
