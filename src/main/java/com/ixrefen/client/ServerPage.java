/*
 * Shows a workflow item's server-rendered page and its attachments. startActivity passes a
 * MessageInfo, and onCreate loads a to-do detail page built from the user hash and the item's
 * ObjectType and TypeId into the WebView, refreshes messages, then lists files for the same item
 * through getFileList.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.client.form.FileForm;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.MessageInfo;

/**
 * 工作流自定义页面
 */
public class ServerPage extends FileForm {

    public static void startActivity(Activity context, int requestCode, MessageInfo obj) {
        Intent intent = new Intent(context, ServerPage.class);
        if (Ext.isNotNull(obj))
            intent.putExtra("DATA_KEY_0", obj);
        if (requestCode > -1)
            context.startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.server_page);
        MessageInfo taskObj = (MessageInfo) getIntent().getSerializableExtra("DATA_KEY_0");

        if (taskObj != null) {
            if (Ext.isNotNullOrEmpty(taskObj.AppTitle)) {
                Ext.setTextView(taskObj.AppTitle, this, R.id.view_server_page_title);
            }
            WebView webView = (WebView) this.find(R.id.view_server_page_webView);
            // Positional placeholders fill uhash, objectType, typeId and isContent in order;
            // isContent is always sent as "0".
            String url = String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                    getUserHash(), taskObj.ObjectType, taskObj.TypeId, "0");
            Ext.loadUrl(webView, url);
        }

        // Runs even without a task object; only the page and the file list depend on it.
        Globals.updateMessage(this);
        if (taskObj != null)
            getFileList(taskObj.ObjectType, taskObj.TypeId, R.id.fileLayout);
    }
}
