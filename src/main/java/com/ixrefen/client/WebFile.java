/*
 * Shows one attachment in a WebView, loading WEB_SITE_URL followed by the attachment's FilePath
 * and titling the screen with its file name.
 */
package com.ixrefen.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.AnnexInfo;

public class WebFile extends Form {

    /**
     * The attachment travels as the "DATA_KEY_0" extra, which initForm reads back.
     */
    public static void startActivity(Activity context, AnnexInfo data) {
        Intent intent = new Intent(context, WebFile.class);
        intent.putExtra("DATA_KEY_0", data);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.web_file);
        AnnexInfo data = (AnnexInfo) getIntent().getSerializableExtra("DATA_KEY_0");
        // Without an attachment the layout is shown, but nothing is loaded.
        if (Ext.isNotNull(data)) {
            Ext.setTextView(data.FileName, this, R.id.web_file_title);
            WebView webView = (WebView) this.findViewById(R.id.web_file_view);
            // JavaScript is enabled for the loaded page, and long clicks on the view are blocked.
            webView.getSettings().setJavaScriptEnabled(true);
            Ext.disableLongClick(webView);
            String url = Ext.WEB_SITE_URL + data.FilePath;
            Ext.loadUrl(webView, url);
        }
    }
}
