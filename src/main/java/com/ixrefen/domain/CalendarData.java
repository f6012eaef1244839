/*
 * Holds one day's schedule entries, with its date and weekday, plus inherited attachments.
 */
package com.ixrefen.domain;

import java.util.List;

public class CalendarData extends AnnexBase {	
	private static final long serialVersionUID = 1L;
	public String Date;
	public String DayOfWeek;
	public String TypeId;
	
	public List<ScheduleInfo> Calendars;
}
