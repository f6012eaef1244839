package com.ixrefen.common.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 判断字符串是否为指定格式的日期
 */
public final class JudgeDate {

	private JudgeDate() {
	}

	/**
	 * Strict check: the whole value must match the pattern and be a real date, so "2024-02-30"
	 * and "2024-03-01 10:00" are both false for "yyyy-MM-dd".
	 */
	public static boolean isDate(String value, String pattern) {
		if (value == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(value, pos);
		return date != null && pos.getIndex() == value.length();
	}
}
