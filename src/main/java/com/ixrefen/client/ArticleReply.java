/*
 * Lists the replies to one forum topic and lets the user post a new one. The topic arrives as a
 * serialized extra under DATA_KEY_0 through startActivity. The reply box is hidden when the topic
 * disallows replies, or when its column's OptionFinish is 1 and the topic is finished. Posting
 * saves through DataPortal, increments the local ReplayCount and reloads the list; leaving always
 * returns the topic with RESULT_OK so ArticleDetail can update its reply count.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.PageForm;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.BbsTopicInfo;
import com.ixrefen.domain.CategoryInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domainbase.EmptyEntity;

public class ArticleReply extends PageForm<BbsTopicInfo> {

    private BbsTopicInfo data;

    /**
     * Sends obj as the extra that initForm reads back from DATA_KEY_0; requestCode is what the
     * caller checks in onActivityResult, 100 from ArticleDetail.
     */
    public static void startActivity(Activity context, int requestCode, BbsTopicInfo obj) {
        ExtIntent.startActivity(context, ArticleReply.class, requestCode, obj);
    }

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.article_reply);
        setView(R.id.article_reply_refreshview, R.id.article_reply_list);
        data = (BbsTopicInfo) getIntent().getSerializableExtra("DATA_KEY_0");
        if (!data.EnableReply) {
            Ext.setGone(this, R.id.article_reply_layout);
        }
        // The column check runs asynchronously, so the reply box can disappear after the screen is
        // already shown.
        getColumnConfig();
        bindData(true);
        Ext.setOnClick(this, R.id.article_reply_btnReply, replyClick);
    }

    @Override
    public void backClick(View v) {
        back();
    }

    /* 获取栏目配置 */
    public void getColumnConfig() {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                return DataHelper.getBbsOnlyColumnInfo(data.ColumnTypeID);
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<CategoryInfo> result = Ext.checkResult((FetchResult<CategoryInfo>) resultObj, false);
                if (Ext.hasEntityList(result)) {
                    CategoryInfo config = result.Entities.get(0);
                    // Both the column option and the topic's IsFinish must hold; any other
                    // OptionFinish value leaves the box as EnableReply set it.
                    if (config.OptionFinish.equals("1")) {
                        if (data.IsFinish) {
                            Ext.setGone(mThis, R.id.article_reply_layout);
                        }
                    }
                }
            }
        });
    }

    private View.OnClickListener replyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final BbsTopicInfo reply = createReplyObj();
            // Empty input only shows a toast; no request is sent.
            if (Ext.isNotNullOrEmpty(reply.Description)) {
                asyncData(new AsyncData() {
                    @Override
                    public Object fetch() {
                        FetchResult<EmptyEntity> result = DataPortal.Save(ServiceType.NewsFastSetReply.toString(), reply);
                        // The sent reply is attached to the result's Tag on the background side.
                        result.Tag = reply;
                        return result;
                    }

                    @Override
                    public void after(Object resultObj) {
                        FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult<EmptyEntity>) resultObj, false);
                        if (Ext.isNotNull(result)) {
                            ((EditText) findViewById(R.id.article_reply_replyContent)).setText("");
                            // The count is kept locally rather than refetched; back() returns it
                            // to ArticleDetail.
                            data.ReplayCount += 1;
                            // Reloads from the first page so the new reply appears in the list.
                            bindData(true);
                        }
                    }
                });
            } else {
                showToast("请输入内容！");
            }
        }
    };

    private BbsTopicInfo createReplyObj() {
        BbsTopicInfo reply = new BbsTopicInfo();
        reply.Description = Ext.getEditText(this, R.id.article_reply_replyContent);
        // The subject is the topic's with an RE： prefix; ParentTypeID ties the reply to the topic
        // and ColumnTypeID keeps it in the same column.
        reply.Subject = "RE：" + data.Subject;
        reply.CreatorIP = "";
        reply.CreatorTypeID = getUser_2().TypeId;
        reply.IsFinish = false;
        reply.ParentTypeID = data.TypeID;
        reply.ColumnTypeID = data.ColumnTypeID;

        return reply;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through back() so the result is always set; other keys get
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // DATA_KEY_0 carries the topic with its updated ReplayCount; ArticleDetail copies only
        // that count.
        setResult(RESULT_OK, new Intent().putExtra("DATA_KEY_0", data));
        finish();
    }

    @Override
    public void getData() {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                // Fetches page mPageIndex of 10 replies for this topic; after a checked result
                // bindList shows mResult.
                return DataHelper.getArticleReply(data.TypeID, mPageIndex, 10);
            }

            @Override
            public void after(Object resultObj) {
                mResult = Ext.checkResult((FetchResult<BbsTopicInfo>) resultObj, false);
                if (Ext.isNotNull(mResult))
                    bindList();
            }
        });
    }

    @Override
    public View createRow(BbsTopicInfo data) {
        View view = inflate(R.layout.article_reply_item);

        WebView content = (WebView) view.findViewById(R.id.article_reply_item_description);
        Ext.disableLongClick(content);
        // Each reply row gets its own WebView, loaded with isContent 2 where ArticleDetail uses 0
        // for the topic body.
        String url = String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx" +
                        "?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                getUserHash(),
                "Bbs",
                data.TypeID,
                "2");
        Ext.loadUrl(content, url);
        // The attachment list stays hidden unless the reply has attachments.
        if (Ext.isNotNullOrEmpty(data.Annexs)) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.article_reply_item_fileList);
            layout.setVisibility(View.VISIBLE);
            createAnnex(layout, data);
        }

        return view;
    }

    private void createAnnex(LinearLayout layout, BbsTopicInfo data) {

        if (Ext.isNotNull(layout) && Ext.isNotNullOrEmpty(data.Annexs)) {
            for (AnnexInfo obj : data.Annexs) {
                // Attachment images follow the global ShowBBSAnnex flag, as in ArticleDetail.
                obj.NotShowImage = !Globals.CONFIG.ShowBBSAnnex;
            }
            ViewFile.createView(this, layout, data);
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void rowItemAction(View rowView) {

    }

}
