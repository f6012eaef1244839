/*
 * Shared state for schedule views hosted by a SchedulePage: the page, paging flags, date switching
 * and forwarded activity results.
 */
package com.ixrefen.client;

import android.content.Intent;

public abstract class ScheduleBase {
	public SchedulePage main;
	public Boolean isPaging = false;
	public Boolean isLoaded = false;

	public abstract void switchDate(int day);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
