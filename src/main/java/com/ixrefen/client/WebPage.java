/*
 * Opens a WebView on a URL passed in the intent, with an optional title: the title comes from
 * "DATA_KEY_0" and the URL from "DATA_KEY_1", and each is applied only when non-empty.
 */
package com.ixrefen.client;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;

public class WebPage extends Form {
    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.web_page);
        // This runs on every open, even when no URL is passed.
        Globals.updateMessage(WebPage.this);
        String title = getIntent().getStringExtra("DATA_KEY_0");
        if (Ext.isNotNullOrEmpty(title)) {
            Ext.setTextView(title, WebPage.this, R.id.web_page_title);
        }
        String url = getIntent().getStringExtra("DATA_KEY_1");
        if (Ext.isNotNullOrEmpty(url)) {
            WebView webView = (WebView) this.findViewById(R.id.web_page_view);
            Ext.disableLongClick(webView);
            Ext.loadUrl(webView, url);
        }
    }
}
