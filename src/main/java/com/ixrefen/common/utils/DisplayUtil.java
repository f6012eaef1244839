/*
 * Converts dp to whole pixels by passing the call straight to WigetHelper.toPx.
 */
package com.ixrefen.common.utils;

import android.content.Context;

import com.ixrefen.common.WigetHelper;

/**
 * 尺寸换算
 */
public final class DisplayUtil {

	private DisplayUtil() {
	}

	/**
	 * dp 转 px，四舍五入
	 */
	public static int dpToPx(Context context, float dp) {
		return WigetHelper.toPx(context, dp);
	}
}
