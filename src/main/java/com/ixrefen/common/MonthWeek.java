/*
 * Mutable week record holding year, month, week number, week count and begin and end Calendars,
 * which addWeek shifts by seven days per week.
 */
package com.ixrefen.common;

import java.util.Calendar;

public class MonthWeek {
	public int Year;
	public int Month;
	public int Week;
	public int MaxWeek;
	public Calendar BeginDate;
	public Calendar EndDate;
	
	public void addWeek(int addWeek) {
		BeginDate.add(Calendar.DAY_OF_MONTH, addWeek * 7);
		EndDate.add(Calendar.DAY_OF_MONTH, addWeek * 7);
	}
	
	public void setFieldValue(MonthWeek result) {
		Year = result.Year;
		Month = result.Month;
		Week = result.Week;
		MaxWeek = result.MaxWeek;
		// The Calendars are shared, so addWeek on either object moves both.
		BeginDate = result.BeginDate;
		EndDate = result.EndDate;
	}
}
