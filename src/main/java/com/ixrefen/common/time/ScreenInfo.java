/*
 * Builds a ScreenSize from the given Activity and returns its height field, in pixels, for sizing
 * picker text.
 */
package com.ixrefen.common.time;

import android.app.Activity;

import com.ixrefen.common.sys.ScreenSize;

/**
 * 屏幕信息，供时间选择器按屏幕高度设置字号
 */
public class ScreenInfo {
	private final ScreenSize size;

	public ScreenInfo(Activity activity) {
		size = new ScreenSize(activity);
	}

	/**
	 * 屏幕高度（像素）
	 */
	public int getHeight() {
		return size.height;
	}
}
