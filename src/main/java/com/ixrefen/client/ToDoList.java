package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.Module;
import com.ixrefen.domain.ToDoInfo;

public class ToDoList extends Form {

    private Builder builder;

    @Override
    public void initForm(Bundle savedInstanceState) {
        builder = new Builder();
        builder.init(this, R.layout.todo_list);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        builder.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void actionClick(View v) {
        builder.actionClick(v);
    }

    @Override
    public void backClick(View v) {
        // Back closes the screen with an OK result, whatever was done here.
        finishOk();
    }

    private class Builder extends Module<ToDoInfo> {

        private void setTabs() {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
            Globals.setTabTextColor(tabLayout);
            // Tabs are added unselected, and their tag strings "1" and "2" are what fetchData
            // later sends as the data type.
            tabLayout.addTab(tabLayout.newTab().setText("待审").setTag("1"), false);
            tabLayout.addTab(tabLayout.newTab().setText("待签").setTag("2"), false);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    dataType = (String) tab.getTag();
                    queryData();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // The first tab is selected only after the listener is attached, so onTabSelected
            // fires, sets dataType to "1" and runs the first query; selecting it before attaching
            // the listener would load nothing.
            tabLayout.getTabAt(0).select();
        }


        /**
         * Tag of the selected tab; it is null until the first tab is selected in setTabs.
         */
        String dataType;

        @Override
        public void init(Form form, int layoutResId) {
            setContentView(layoutResId);
            setForm(form);

            // setTabs runs last, so the query fired by its tab selection happens after the refresh
            // list and adapter are set.
            setRefreshList();
            setAdapter();
            setTabs();
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // The request code is not checked, so any OK result is handled; in this file only
            // itemClick starts a screen for a result.
            if (resultCode == RESULT_OK) {
                ToDoInfo olddata = (ToDoInfo) ExtIntent.getExtraObj(intent);
                for (ToDoInfo item : getDataSource()) {
                    // Items match on ObjectType plus a case-insensitive TypeID, and break stops at
                    // the first match, so at most one row is removed.
                    if (item.ObjectType == olddata.ObjectType && item.TypeID.equalsIgnoreCase(olddata.TypeID)) {
                        removeItem(item);
                        break;
                    }
                }
            }
        }

        @Override
        public void actionClick(View v) {

        }

        @Override
        public void fetchData() {
            asyncData(new AsyncData() {

                @Override
                public Object fetch() {
                    return DataHelper.getPersonalDeskToDo(getUserTypeId(), dataType, getPageIndex(), 10);
                }

                @Override
                public void after(Object resultObj) {
                    FetchResult<ToDoInfo> mResult = Ext.checkResult((FetchResult<ToDoInfo>) resultObj, true);
                    if (Ext.isNotNull(mResult)) {
                        bindList(mResult);
                    }
                }
            });
        }

        @Override
        public void itemClick(View rowView, final ToDoInfo data) {
            Intent intent = new Intent(getForm(), BillDetailForm.class);
            intent.putExtra("DATA_KEY_0", data);
            startActivityForResult(intent, 111);
        }


        @Override
        public View getRowView(ToDoInfo data, View view) {
            return view == null ? getView(R.layout.todo_list_item, data, null) : view;
        }

        @Override
        public void setRowContent(ToDoInfo data, View rowView) {
            // The icon is loaded only when HeadPicture is non-empty; otherwise the ImageView is
            // left as it was.
            if (Ext.isNotNullOrEmpty(data.HeadPicture)) {
                ImageView icon = (ImageView)Ext.find(rowView, R.id.task_list_item_icon);
                Globals.loadIcon(icon, data.HeadPicture);
            }
            Ext.setTextView(data.Subject, rowView, R.id.task_list_item_subject);
            Ext.setTextView(data.ObjectDisplayName, rowView, R.id.objectName);
            // The footer joins the creator name and the formatted CreateDate with a bar, so a name
            // N and a date shown as D become "N|D".
            Ext.setTextView(data.CreatorName + "|" + DateHelper.toString(data.CreateDate), rowView, R.id.task_list_item_creatorName);

        }
    }
}
