/*
 * Captures the default display's width and height in pixels once, at construction; the final
 * fields do not follow later rotation or resizing.
 */
package com.ixrefen.common.sys;

import android.app.Activity;
import android.view.Display;

/**
 * 屏幕大小
 */
public final class ScreenSize {

    /**
     * 宽
     */
    public final int width;
    /**
     * 高
     */
    public final int height;

    /**
     * 构造函数
     *
     * @param act Activity
     */
    @SuppressWarnings("deprecation")
    public ScreenSize(Activity act) {
        Display d = act.getWindowManager().getDefaultDisplay();
        width = d.getWidth();
        height = d.getHeight();
    }
}
