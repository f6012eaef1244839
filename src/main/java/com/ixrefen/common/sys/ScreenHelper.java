/*
 * Static helpers that act on an Activity's window, plus a shortcut that measures its display
 * through ScreenSize.
 */
package com.ixrefen.common.sys;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕辅助类
 */
@SuppressWarnings("deprecation")
public final class ScreenHelper {

    /**
     * 获取屏幕大小
     *
     * @param activity Activity
     * @return ScreenSize
     */
    @SuppressWarnings("deprecation")
    public static ScreenSize getScreenSize(Activity activity) {
        return new ScreenSize(activity);
    }

    /**
     * 设置Activity全屏
     *
     * @param activity Activity
     */
    @SuppressWarnings("deprecation")
    public static void setActivityFullScreen(Activity activity) {
        // Window features must be requested before the activity's content view is set, so these
        // calls belong early in onCreate; the flag pair both sets and masks FLAG_FULLSCREEN.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置Activity无标题
     *
     * @param activity Activity
     */
    public static void setActivityNoTitle(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
