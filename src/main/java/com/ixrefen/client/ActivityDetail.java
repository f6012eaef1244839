/*
 * Shows the details of one activity. It reads the ActivityInfo passed in the launching intent and
 * has DetailForm's setLimit apply permissions to the title menu and the file area. It then renders
 * the content by loading a server page into a WebView, keyed by the user hash and the activity's
 * TypeID.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.client.form.DetailForm;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.BusinessType;

public class ActivityDetail extends DetailForm {

    private ActivityInfo dataObj;

    /**
     * Attaches the activity as the intent extra that initForm reads back. The code value is the
     * request code the caller later receives in onActivityResult.
     */
    public static void startActivity(Activity context, int code, ActivityInfo object) {
        ExtIntent.startActivity(context, ActivityDetail.class, code, object);
    }

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail);
        Ext.setTextView("活动详情", mThis, R.id.titleText);
        dataObj = (ActivityInfo) ExtIntent.getExtraObj(getIntent());

        ToDoInfo paramObj = new ToDoInfo();
        paramObj.ObjectType = BusinessType.Activity;
        paramObj.TypeID = dataObj.TypeID;
        setLimit(paramObj, R.id.titleMenu, R.id.fileLayout);
        Globals.updateMessage(mThis);
    }

    @Override
    public void setContent() {
        if (dataObj != null) {
            WebView webView = (WebView) find(R.id.webView);
            // The objectType is sent as the literal 4, the same literal the list screen uses for
            // permissions and audit. isContent is sent as "0".
            String url = String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                    getUserHash(), 4, dataObj.TypeID, "0");
            Ext.loadUrl(webView, url);
        }
    }
}
