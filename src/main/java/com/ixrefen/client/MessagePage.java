package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrefen.client.service.MessageHelper;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.Module;
import com.ixrefen.domain.MessageDataInfo;
import com.ixrefen.domain.MessageInfo;
import com.ixrefen.domainbase.EmptyEntity;

/**
 * 消息管理: the user's message groups with their unread counts. A group opens this screen again
 * with the group under DATA_KEY_0, which lists the group's messages ten at a time and marks the
 * group read. A message opens its screen as its notification does.
 */
public class MessagePage extends Form {

    private Module<?> builder;

    @Override
    public void initForm(Bundle savedInstanceState) {
        MessageDataInfo group = (MessageDataInfo) ExtIntent.getExtraObj(getIntent());
        builder = group == null ? new Groups() : new Messages(group);
        builder.init(this, R.layout.message_page);
    }

    @Override
    public void backClick(View v) {
        finishOk();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        builder.onActivityResult(requestCode, resultCode, data);
    }

    /** Fills a message_item row. */
    private static void setRow(View row, String title, String tip, String content, String other) {
        Ext.setTextView(title, row, R.id.message_item_title);
        TextView tipView = (TextView) Ext.find(row, R.id.message_item_tip);
        tipView.setText(tip);
        tipView.setVisibility(Ext.isNotNullOrEmpty(tip) ? View.VISIBLE : View.GONE);
        Ext.setTextView(content, row, R.id.message_item_content);
        Ext.setTextView(other, row, R.id.message_item_other);
    }

    private class Groups extends Module<MessageDataInfo> {

        @Override
        public void init(Form form, int layoutResId) {
            setContentView(layoutResId);
            setForm(form);
            setRefreshList();
            setAdapter();
            // GetMessageData gives every group at once.
            disablePage();
            queryData();
        }

        @Override
        public void fetchData() {
            asyncData(new AsyncData() {
                @Override
                public Object fetch() {
                    return DataHelper.GetMessageData("0");
                }

                @Override
                public void after(Object resultObj) {
                    FetchResult<MessageDataInfo> result = Ext.checkResult((FetchResult<MessageDataInfo>) resultObj, true);
                    if (Ext.isNotNull(result))
                        bindList(result);
                }
            });
        }

        @Override
        public View getRowView(MessageDataInfo data, View rowView) {
            return rowView == null ? inflate(R.layout.message_item) : rowView;
        }

        @Override
        public void setRowContent(MessageDataInfo data, View rowView) {
            setRow(rowView, data.ParentName, data.NoReadCount > 0 ? Integer.toString(data.NoReadCount) : null,
                    data.LastMessageContent, DateHelper.toCrmDateString(data.LastMessageCreateDate));
        }

        @Override
        public void itemClick(View view, MessageDataInfo data) {
            startActivity(MessagePage.class, 100, data);
        }

        @Override
        public void actionClick(View view) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The group came back read: the counts are loaded again.
            queryData();
        }
    }

    private class Messages extends Module<MessageInfo> {

        private final MessageDataInfo group;

        Messages(MessageDataInfo group) {
            this.group = group;
        }

        @Override
        public void init(Form form, int layoutResId) {
            setContentView(layoutResId);
            setForm(form);
            Ext.setTextView(group.ParentName, form, R.id.message_page_title);
            setRefreshList();
            setAdapter();
            queryData();
        }

        @Override
        public void fetchData() {
            asyncData(new AsyncData() {
                @Override
                public Object fetch() {
                    return DataHelper.GetMessageDataDetail(group.ParentID, getPageIndex());
                }

                @Override
                public void after(Object resultObj) {
                    FetchResult<MessageInfo> result = Ext.checkResult((FetchResult<MessageInfo>) resultObj, true);
                    if (Ext.isNotNull(result)) {
                        bindList(result);
                        // Once the first page shows which were unread, the whole group is read.
                        if (getPageIndex() == 1)
                            markRead();
                    }
                }
            });
        }

        private void markRead() {
            asyncData(false, new AsyncData() {
                @Override
                public Object fetch() {
                    return DataHelper.UpdateMessageTypeReadState(group.ParentID);
                }

                @Override
                public void after(Object resultObj) {
                    Ext.checkResult((FetchResult<EmptyEntity>) resultObj, false);
                }
            });
        }

        @Override
        public View getRowView(MessageInfo data, View rowView) {
            return rowView == null ? inflate(R.layout.message_item) : rowView;
        }

        @Override
        public void setRowContent(MessageInfo data, View rowView) {
            setRow(rowView, data.Subject, data.IsRead ? null : "未读", data.Content,
                    data.SenderName + "|" + DateHelper.toCrmDateString(data.BeginSendTime));
        }

        /** Like its notification, a message of type 10000 or without an object opens nothing. */
        @Override
        public void itemClick(View view, MessageInfo data) {
            if (data.ObjectType != 10000 && Ext.isNotNullOrEmpty(data.TypeId))
                startActivity(MessageHelper.createIntent(mThis, data));
        }

        @Override
        public void actionClick(View view) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
