/*
 * Reports whether a string parses with a given SimpleDateFormat pattern; a null string gives
 * false, and parsing is strict, so "2015-02-30" with "yyyy-MM-dd" fails.
 */
package com.view.wheel;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String str, String format) {
		if (str == null) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		try {
			sdf.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
