/*
 * Shows the picture, name and department of the user returned by getUser_2, and offers exit and
 * cache clearing actions.
 */
package com.ixrefen.client;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;

/**
 * 更多
 */
public class SettingPage extends Form {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // The picture loads only when HeadPicture is non-empty; the name and department are always
        // set.
        if (Ext.isNotNullOrEmpty(getUser_2().HeadPicture)) {
            ImageView img = (ImageView) findViewById(R.id.more_userIcon);
            Globals.loadIcon(img, getUser_2().HeadPicture);
        }
        Ext.setTextView(getUser_2().Name, this, R.id.more_userName);
        Ext.setTextView("部门：" + getUser_2().DepartmentName, this, R.id.more_departmentName);
    }

    /**
     * Public with one View parameter, the shape Android needs for handlers named in a layout
     * onClick attribute; closes with an OK result.
     */
    public void exitClick(View view) {
        finishOk();
    }

    public void clearCacheClick(View view) {
        try {
            Globals.clearCache(this);
            showToast("清除成功！");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
}
