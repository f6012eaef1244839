package com.ixrefen.client;

import android.content.Intent;

/**
 * A goal tab hosted by MyTaskPage (day, week or month). The tab keeps its period on main, and
 * switchDate receives a step in the tab's own unit (0 reloads the current period).
 */
public abstract class MyTaskBase {
	public MyTaskPage main;

	public abstract void switchDate(int value);

	/**
	 * Receives the results MyTaskPage forwards to the visible tab.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
