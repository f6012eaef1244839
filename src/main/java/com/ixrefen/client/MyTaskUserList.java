/*
 * CacheUser subclass whose only change is clearing mIsCalendarPage in its constructor.
 */
package com.ixrefen.client;

public class MyTaskUserList extends CacheUser {
	public MyTaskUserList() {
		mIsCalendarPage = false;
	}
}
