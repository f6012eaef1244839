/*
 * Pairs a task record with the layout row that displays it.
 */
package com.ixrefen.client;

import android.widget.LinearLayout;

import com.ixrefen.domain.MyTaskInfo;

public class MyTaskRowView {
	public MyTaskInfo data;
	public LinearLayout view;

}
