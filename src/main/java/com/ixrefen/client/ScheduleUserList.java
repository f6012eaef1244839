/*
 * Reuses the inherited user list with its calendar-page flag set at construction.
 */
package com.ixrefen.client;

/**
 * 业务员列表
 * 
 */
public class ScheduleUserList extends CacheUser {


	public ScheduleUserList() {
		mIsCalendarPage = true;
	}

}
