/*
 * Shows forum topics posted within a sliding window of days, one page of 10 at a time, with
 * buttons to step the window back or forward and to add a topic. The activity passes init, clicks
 * and activity results to an inner Builder list module. Builder keeps the window in two Calendar
 * fields and reloads through queryData after each change. Opening a row launches ArticleDetail
 * with request 107, and the row view is cached so the reply count returned can be written back
 * into that row.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.BbsTopicInfo;

import java.util.Calendar;

public class ArticleDay extends Form {

    private Builder builder;

    @Override
    public void initForm(Bundle savedInstanceState) {
        builder = new Builder();
        builder.init(this, R.layout.day_article);
    }

    @Override
    public void backClick(View v) {
        finishOk();
    }

    @Override
    public void actionClick(View v) {
        builder.actionClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        builder.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * List module for BbsTopicInfo rows; beginTime and endTime are always shifted together, so
     * their gap stays intervalDays days.
     */
    private class Builder extends com.ixrefen.common.ui.Module<BbsTopicInfo> {

        private Calendar beginTime = Calendar.getInstance();
        private Calendar endTime = Calendar.getInstance();
        /**
         * Days between beginTime and endTime; each step moves the window by intervalDays + 1, so
         * consecutive windows meet without overlapping. It keeps its initial 1 when Globals.CONFIG
         * is null.
         */
        private int intervalDays = 1;
        /**
         * Row last opened by itemClick; onActivityResult for request 107 updates only this row.
         */
        private View cacheRowView;

        @Override
        public void init(Form form, int layoutResId) {
            setContentView(layoutResId);
            setForm(form);

            setRefreshList();
            setAdapter();
            // initDate must run before switchDay(0): it widens the window first, and switchDay(0)
            // then shifts by zero days, only setting the title and firing the first query.
            initDate();
            switchDay(0);

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // 105 is AddArticle returning OK, so the list is reloaded; 107 is ArticleDetail
            // returning, and its topic under DATA_KEY_0 carries the latest ReplayCount.
            if (resultCode == Activity.RESULT_OK && requestCode == 105) {
                queryData();
            } else if (requestCode == 107 && cacheRowView != null) {
                BbsTopicInfo obj = (BbsTopicInfo)intent.getSerializableExtra("DATA_KEY_0");
                if(obj != null) {
                    TextView reply = (TextView) Ext.find(cacheRowView, R.id.day_article_item_other);
                    // The topic is read from the tag on the stats TextView, which getRowView
                    // resets on every bind, rather than from the row's own tag, which is set only
                    // at inflation.
                    BbsTopicInfo tag = (BbsTopicInfo) reply.getTag();
                    tag.ReplayCount = obj.ReplayCount;
                    if (reply != null) {
                        setOtherInfo(reply, tag);
                    }
                }

            }
        }

        @Override
        public void actionClick(View v) {
            switch (v.getId()) {
                case R.id.btnRight:
                    startActivity(AddArticle.class, 105);
                    break;
                case R.id.switchPrefix:
                    switchDay(-1);
                    break;
                case R.id.switchNext:
                    switchDay(1);
                    break;
            }
        }


        @Override
        public void fetchData() {
            // Dates are formatted before the async call, so a fetch already running keeps the
            // window it was started with even if the user switches days again.
            final String begin = DateHelper.toString(beginTime.getTime());
            final String end = DateHelper.toString(endTime.getTime());

            asyncData(new AsyncData() {
                @Override
                public Object fetch() {
                    // Page size is fixed at 10; getPageIndex comes from the module's paging state.
                    return DataHelper.getDayArticle(getUserTypeId(), begin, end, getPageIndex(), 10);
                }

                @Override
                public void after(Object resultObj) {
                    FetchResult<BbsTopicInfo> mResult = Ext.checkResult((FetchResult<BbsTopicInfo>) resultObj, true);
                    if (Ext.isNotNull(mResult))
                        bindList(mResult);
                }
            });
        }

        @Override
        public void itemClick(View rowView, BbsTopicInfo data) {
            // Kept so the reply count returned by ArticleDetail can later be painted into this
            // row.
            cacheRowView = rowView;
            TextView click = (TextView) Ext.find(rowView, R.id.day_article_item_other);
            if (click != null) {
                // Click count and read state change only locally and in the row view; nothing here
                // sends them to the server.
                data.ClickCount++;
                setOtherInfo(click, data);
            }
            if (!data.IsRead) {
                TextView state = (TextView) find(rowView, R.id.state);
                data.IsRead = true;
                state.setText("已读");
                state.setTextColor(Color.GRAY);
            }
            // Only the TypeID string is passed; ArticleDetail loads the full topic itself.
            Intent intent = new Intent()
                    .putExtra("DATA_KEY_0", data.TypeID)
                    .setClass(ArticleDay.this, ArticleDetail.class);
            startActivityForResult(intent, 107);
        }

        @Override
        public View getRowView(BbsTopicInfo data, View rowView) {
            // Recycled rows skip inflation, so their own tag still holds the first topic bound;
            // the tag set on the other view below is refreshed on each bind.
            if (rowView == null) {
                rowView = mThis.inflate(R.layout.day_article_item);
                rowView.setTag(data);
            }
            ImageView icon = (ImageView) Ext.find(rowView, R.id.day_article_item_icon);
            TextView title = (TextView) Ext.find(rowView, R.id.day_article_item_title);
            TextView describe = (TextView) Ext.find(rowView, R.id.day_article_item_describe);
            TextView other = (TextView) Ext.find(rowView, R.id.day_article_item_other);

            Globals.loadIcon(icon, data.HeadPicture);
            Ext.setTextView(data.ShowAuthor ? data.CreatorName : "******", rowView, R.id.day_article_item_userName);
            Ext.setTextView(DateHelper.toCrmDateString(data.CreateDate), rowView, R.id.day_article_item_createDate);
            TextView state = (TextView) Ext.find(rowView, R.id.state);
            if (mThis instanceof ArticleDay) {
                if (data.IsRead) {
                    state.setText("已读");
                    state.setTextColor(Color.GRAY);
                } else {
                    state.setText("未读");
                    state.setTextColor(Color.RED);
                }
            } else {
                state.setVisibility(View.GONE);
            }

            if (Ext.isNotNullOrEmpty(data.Subject)) {
                title.setText(data.Subject);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            if (Ext.isNotNullOrEmpty(data.Description)) {
                describe.setText(data.Description);
                describe.setVisibility(View.VISIBLE);
            } else {
                describe.setVisibility(View.GONE);
            }
            setOtherInfo(other, data);
            other.setTag(data);

            return rowView;
        }

        @Override
        public void setRowContent(BbsTopicInfo data, View rowView) {

        }

        /**
         * 切换日期
         */
        public void switchDay(int day) {
            String title = changeDate(day);
            Ext.setTextView(title, mThis, R.id.switchText);
            queryData();
        }

        private void initDate() {
            if (Ext.isNotNull(Globals.CONFIG)) {
                // Example: BbsShowDay 3 gives intervalDays 2, so beginTime starts two days before
                // endTime (now) and each step moves 3 days; BbsShowDay 1 or less gives 0, a
                // single-day window.
                this.intervalDays = Math.max(0, Globals.CONFIG.BbsShowDay - 1);
                if (this.intervalDays > 0) {
                    this.beginTime.add(Calendar.DATE, -this.intervalDays);
                }
            }
        }

        private String changeDate(int day) {
            // Both ends move by the same amount; with intervalDays 2, day -1 moves each back 3
            // days and day 1 forward 3.
            this.beginTime.add(Calendar.DATE, (intervalDays + 1) * day);
            this.endTime.add(Calendar.DATE, (intervalDays + 1) * day);

            String dateText;
            // Multi-day windows are labelled as a begin—end range, single-day windows by one date.
            if (this.intervalDays > 0) {
                dateText = (DateHelper.toCrmDateShortString(this.beginTime.getTime()) + "—" + DateHelper.toCrmDateShortString(this.endTime.getTime()));
            } else {
                dateText = (DateHelper.toCrmDateShortString(this.beginTime.getTime()));
            }
            return dateText;
        }

        private void setOtherInfo(TextView text, BbsTopicInfo data) {
            // Example: ClickCount 5, ReplayCount 2 and ColumnName X give 点击5  |  回复2  |  X.
            String temp = String.format("点击%1$s  |  回复%2$s  |  %3$s",
                    data.ClickCount,
                    data.ReplayCount,
                    data.ColumnName);
            text.setText(temp);
        }
    }

}
