package com.ixrefen.common.ui;

import android.content.Intent;
import android.view.View;

/**
 * 界面基类
 */
public abstract class PageBase {
    /**
     * 功能项点击处理
     */
    public abstract void actionClick(View view);

    /**
     * Action回调处理
     */
    public abstract void handleResult(int requestCode, int resultCode, Intent data);

    /**
     * 窗体对象
     */
    public Form mMain;
}
