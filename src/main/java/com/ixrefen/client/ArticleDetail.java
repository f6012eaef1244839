package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.BbsTopicInfo;

public class ArticleDetail extends Form {

    private BbsTopicInfo dataObj;

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.article_detail);
        Ext.setOnClick(this, R.id.article_detail_btnReply, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dataObj stays null until getData finishes, so a tap before then shows the
                // no-permission toast.
                if (Ext.isNotNull(dataObj) && dataObj.EnableReply) {
                    ArticleReply.startActivity(mThis, 100, dataObj);
                } else {
                    showToast("无权限，不能回复.");
                }
            }
        });
        getData();
        Globals.updateMessage(this);
    }

    private void getData() {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                return DataHelper.getArticleDetail(getIntent().getStringExtra("DATA_KEY_0"));
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<BbsTopicInfo> result = Ext.checkResult((FetchResult<BbsTopicInfo>) resultObj, false);
                if (result != null) {
                    // Only the first entity is used; createView must run after dataObj is set
                    // because every step there reads it.
                    dataObj = result.firstEntity();
                    createView();
                }
            }
        });
    }


    private void createView() {
        WebView content = (WebView) find(R.id.article_detail_Description);
        Ext.disableLongClick(content);
        // isContent 0 is used for the topic body, where ArticleReply uses 2 for reply rows.
        String url = String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx" +
                        "?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                getUserHash(),
                "Bbs",
                dataObj.TypeID,
                "0");
        Ext.loadUrl(content, url);
        setReplyText();
        createAnnex();
    }

    private void createAnnex() {
        LinearLayout layout = (LinearLayout) find(R.id.article_detail_rootLayout);

        if (Ext.isNotNull(layout) && Ext.isNotNullOrEmpty(dataObj.Annexs)) {
            for (AnnexInfo obj : dataObj.Annexs) {
                // Each attachment's NotShowImage is set from the global ShowBBSAnnex flag before
                // ViewFile builds the views.
                obj.NotShowImage = !Globals.CONFIG.ShowBBSAnnex;
            }
            ViewFile.createView(this, layout, dataObj);
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    private void setReplyText() {
        Ext.setTextView(String.format("回复%1$s", dataObj.ReplayCount), this, R.id.article_detail_btnReply);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data.hasExtra("DATA_KEY_0")) {
            BbsTopicInfo obj = (BbsTopicInfo) ExtIntent.getExtraObj(data);
            if (obj != null) {
                // Only ReplayCount is copied from ArticleReply's returned topic; the rest of
                // dataObj stays as loaded.
                dataObj.ReplayCount = obj.ReplayCount;
                setReplyText();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes with dataObj as the result; other keys get default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishOk(dataObj);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void backClick(View v) {
        // Same result as the back key, so ArticleDay gets the topic either way.
        finishOk(dataObj);
    }
}
