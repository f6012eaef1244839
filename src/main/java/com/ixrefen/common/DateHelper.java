package com.ixrefen.common;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期帮助类. Dates go to the server as "yyyy-MM-dd" and date-times as "yyyy-MM-dd HH:mm:ss";
 * parsing also takes the pickers' "yyyy-MM-dd HH:mm" and "HH:mm". Months are zero-based
 * (Calendar.MONTH) and weeks run Monday to Sunday.
 */
public final class DateHelper {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_PATTERN = "HH:mm";

	/** Patterns tried by toDate(String), longest first. */
	private static final String[] PARSE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.S", DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm",
			DATE_PATTERN, "HH:mm:ss", TIME_PATTERN };

	/** Index is Calendar.DAY_OF_WEEK - 1, so 0 is Sunday and 1 is Monday. */
	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private DateHelper() {
	}

	// ---------------------------------------------------------------- format

	/** "yyyy-MM-dd"; null gives "". */
	public static String toString(Date date) {
		return toString(date, DATE_PATTERN);
	}

	/** Formats with the given pattern; null gives "". */
	public static String toString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** A server date string as "yyyy-MM-dd"; text that is not a date comes back unchanged. */
	public static String toString(String date) {
		return reformat(date, DATE_PATTERN);
	}

	/** Short date such as "3月4日", used in titles like "3月4日-3月10日". */
	public static String toShortString(Date date) {
		return toString(date, "M月d日");
	}

	public static String toDateString(Date date) {
		return toString(date, DATE_PATTERN);
	}

	/** The date part of a server string, "yyyy-MM-dd". */
	public static String toDateString(String date) {
		return reformat(date, DATE_PATTERN);
	}

	public static String toDateTimeString(Date date) {
		return toString(date, DATE_TIME_PATTERN);
	}

	/** A server or picker string as "yyyy-MM-dd HH:mm:ss". */
	public static String toDateTimeString(String date) {
		return reformat(date, DATE_TIME_PATTERN);
	}

	/** The time part of a server or picker string, "HH:mm". */
	public static String toTimeString(String date) {
		return reformat(date, TIME_PATTERN);
	}

	/**
	 * Server date string as list text: "今天 09:30", "昨天 09:30", "3月4日 09:30" in the current
	 * year, else "2023-03-04 09:30". A value without a time part gets no time. Text that is not a
	 * date comes back unchanged, null gives "".
	 */
	public static String toCrmDateString(String date) {
		Date value = toDate(date);
		if (value == null) {
			return date == null ? "" : date;
		}
		String time = date.trim().length() > DATE_PATTERN.length() ? " " + toString(value, TIME_PATTERN) : "";
		Calendar today = getToday();
		if (toInteger(value) == toInteger(today.getTime())) {
			return "今天" + time;
		}
		today.add(Calendar.DATE, -1);
		if (toInteger(value) == toInteger(today.getTime())) {
			return "昨天" + time;
		}
		if (toInteger(value) / 10000 == Calendar.getInstance().get(Calendar.YEAR)) {
			return toString(value, "M月d日") + time;
		}
		return toString(value, DATE_PATTERN) + time;
	}

	/** Day title such as "3月4日 星期一", with the year in front for another year. */
	public static String toCrmDateShortString(Date date) {
		if (date == null) {
			return "";
		}
		Calendar cal = getCalendar(date);
		String pattern = cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日";
		return toString(date, pattern) + " " + WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Number yyyyMMdd, for comparing days: 2024-03-04 gives 20240304. */
	public static int toInteger(Date date) {
		Calendar cal = getCalendar(date);
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
	}

	// ---------------------------------------------------------------- parse

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "HH:mm"; null when the
	 * text is null or none of them matches.
	 */
	public static Date toDate(String date) {
		if (date == null) {
			return null;
		}
		String text = date.trim();
		for (String pattern : PARSE_PATTERNS) {
			Date result = parse(text, pattern);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Parses the text with the pattern; text after the match is ignored, so "2024-03-04 09:30:15"
	 * read with "yyyy-MM-dd HH:mm" gives 09:30. Null when it does not match.
	 */
	public static Date toDate(String date, String pattern) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		return format.parse(date.trim(), new ParsePosition(0));
	}

	// ---------------------------------------------------------------- compare

	/** Same calendar day. */
	public static boolean equals(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return date1 == date2;
		}
		return toInteger(date1) == toInteger(date2);
	}

	/** Same calendar day; strings that are not dates are compared as text. */
	public static boolean equals(String date1, String date2) {
		Date d1 = toDate(date1);
		Date d2 = toDate(date2);
		if (d1 == null || d2 == null) {
			return date1 == null ? date2 == null : date1.equals(date2);
		}
		return equals(d1, d2);
	}

	/** True when begin is later than end; false when either cannot be parsed. */
	public static boolean afterDateTime(String begin, String end) {
		Date b = toDate(begin);
		Date e = toDate(end);
		return b != null && e != null && b.after(e);
	}

	// ---------------------------------------------------------------- calendars

	/** Today at 00:00. */
	public static Calendar getToday() {
		Calendar cal = Calendar.getInstance();
		setZeroTime(cal);
		return cal;
	}

	/** Now. */
	public static Calendar getTodayTime() {
		return Calendar.getInstance();
	}

	/** The day at 00:00; month is zero-based, as DatePicker gives it. */
	public static Calendar getDate(int year, int month, int day) {
		Calendar cal = getToday();
		cal.set(year, month, day);
		return cal;
	}

	/** Today at hour:minute. */
	public static Calendar getTime(int hour, int minute) {
		Calendar cal = getToday();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal;
	}

	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/** Clears hour, minute, second and millisecond. */
	public static void setZeroTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * The Monday-to-Sunday week holding the day. BeginDate is that Monday and EndDate that Sunday,
	 * both new Calendars at 00:00. Year and Month (zero-based) are the day's own; Week is the
	 * day's week of the month and MaxWeek the month's number of weeks, counting a partial first
	 * week as week 1.
	 */
	public static MonthWeek calculateWeek(Calendar date) {
		Calendar day = weekCalendar(date.getTime());
		MonthWeek result = new MonthWeek();
		result.Year = day.get(Calendar.YEAR);
		result.Month = day.get(Calendar.MONTH);
		result.Week = day.get(Calendar.WEEK_OF_MONTH);
		result.MaxWeek = day.getActualMaximum(Calendar.WEEK_OF_MONTH);

		int fromMonday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		result.BeginDate = getCalendar(day.getTime());
		result.BeginDate.add(Calendar.DATE, -fromMonday);
		result.EndDate = getCalendar(result.BeginDate.getTime());
		result.EndDate.add(Calendar.DATE, 6);
		return result;
	}

	/** First day of the month at 00:00; month is zero-based. */
	public static Date getFirstDayOfMonth(int year, int month) {
		return getDate(year, month, 1).getTime();
	}

	/** Last day of the month at 00:00; month is zero-based. */
	public static Date getLastDayOfMonth(int year, int month) {
		Calendar cal = getDate(year, month, 1);
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		return cal.getTime();
	}

	// ---------------------------------------------------------------- dialogs

	public static DatePickerDialog createDatePicker(Calendar cal, Context context, OnDateSetListener listener) {
		return new DatePickerDialog(context, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));
	}

	/** 24-hour time picker. */
	public static TimePickerDialog createTimePicker(Calendar cal, Context context, OnTimeSetListener listener) {
		return new TimePickerDialog(context, listener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
	}

	// ---------------------------------------------------------------- choice lists

	/**
	 * "星期日" to "星期六"; the index is the server's WeekDay (0 Sunday, 1 Monday), so a new item's
	 * WeekDay 1 shows Monday.
	 */
	public static String[] getWeekNames() {
		return WEEK_NAMES.clone();
	}

	/** 1 to 6 give "星期一" to "星期六", 0 and 7 give "星期日". */
	public static String getWeekName(int day) {
		return WEEK_NAMES[((day % 7) + 7) % 7];
	}

	/** This year and the nine before, newest first, e.g. "2024年". Matches getYears. */
	public static String[] getYearNames() {
		int[] years = getYears();
		String[] names = new String[years.length];
		for (int i = 0; i < years.length; i++) {
			names[i] = years[i] + "年";
		}
		return names;
	}

	public static int[] getYears() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int[] years = new int[10];
		for (int i = 0; i < years.length; i++) {
			years[i] = year - i;
		}
		return years;
	}

	/** "1季度" to "4季度". Matches getQuarters. */
	public static String[] getQuarterNames() {
		return new String[] { "1季度", "2季度", "3季度", "4季度" };
	}

	public static int[] getQuarters() {
		return new int[] { 1, 2, 3, 4 };
	}

	/** "1月" to "12月". Matches getMonths, which are one-based. */
	public static String[] getMonthNames() {
		String[] names = new String[12];
		for (int i = 0; i < 12; i++) {
			names[i] = (i + 1) + "月";
		}
		return names;
	}

	public static int[] getMonths() {
		int[] months = new int[12];
		for (int i = 0; i < 12; i++) {
			months[i] = i + 1;
		}
		return months;
	}

	// ---------------------------------------------------------------- private

	private static Date parse(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date result = format.parse(text, pos);
		return (result != null && pos.getIndex() == text.length()) ? result : null;
	}

	/** Parses with toDate and formats with the pattern; unparseable text is returned as is. */
	private static String reformat(String date, String pattern) {
		Date value = toDate(date);
		if (value == null) {
			return date == null ? "" : date;
		}
		return toString(value, pattern);
	}

	/** A Calendar with Monday as first day of week, so WEEK_OF_MONTH counts Monday-first weeks. */
	private static Calendar weekCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(1);
		cal.setTime(date);
		setZeroTime(cal);
		return cal;
	}
}
