/*
 * Lists service tasks for a chosen week or month under two tabs and opens a detail screen for a
 * tapped row. onCreate sets up the date state, then setTabs selects the first tab, whose listener
 * calls switchDay(0). switchDay moves the week or month, updates the date button and calls
 * getData, which fetches through DataHelper.GetServiceList and rebuilds the row container. The
 * prefix, next and date buttons, the date type dialog and a successful return from the detail
 * screen all reload through switchDay.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.MonthWeek;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.ServiceInfo;

import java.util.Calendar;
import java.util.List;

/**
 * 服务任务列表
 */
public class ServiceList extends FormBase<ServiceInfo> {

    private TabLayout tabLayout;
    /**
     * Tag of the selected tab: 1 for the first tab, 2 for the second.
     */
    private int tabTag;
    /**
     * "WEEK" selects the week range; any other id picked in the date type dialog selects the month
     * range.
     */
    private String dateType = "WEEK";
    private LinearLayout list;
    private Button btnTitle;
    private Calendar mCurrentDate;
    /**
     * mMonth is zero-based like Calendar.MONTH, so January is 0 and the button shows mMonth + 1.
     */
    private int mYear, mMonth;
    /**
     * Week and month positions are kept separately, so switching the date type keeps each one
     * where it was.
     */
    private MonthWeek mWeek;
    View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 100 routes the result back to onActivityResult, which reloads on
            // RESULT_OK.
            ServiceDetailForm.startActivity(mThis, 100, (ServiceInfo) v.getTag());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_list);
        this.list = (LinearLayout) this.find(R.id.list);
        this.btnTitle = (Button) this.find(R.id.date);
        initDate();
        // initDate must run first, because selecting the first tab in setTabs triggers switchDay,
        // which reads mWeek, mYear and mMonth.
        setTabs();
    }

    private void setTabs() {
        Ext.setGone(this, R.id.dateRow);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        Globals.setTabTextColor(tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("关注").setTag(1), false);
        tabLayout.addTab(tabLayout.newTab().setText("待处理").setTag(2), false);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabTag = (Integer) tab.getTag();
                // Only the second tab shows the date navigation row.
                if (tabTag == 2) {
                    Ext.setVisible(mThis, R.id.dateRow, R.id.dateRowLine);
                } else {
                    Ext.setGone(mThis, R.id.dateRow, R.id.dateRowLine);
                }
                // Zero keeps the current range and just reloads for the new tab.
                switchDay(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The tabs were added unselected, so this selection fires onTabSelected and performs the
        // first load.
        tabLayout.getTabAt(0).select();
    }

    private void initDate() {
        mCurrentDate = Calendar.getInstance();
        // The time of day is zeroed before the year, month and week are derived from today.
        DateHelper.setZeroTime(mCurrentDate);
        mYear = mCurrentDate.get(Calendar.YEAR);
        mMonth = mCurrentDate.get(Calendar.MONTH);
        mWeek = DateHelper.calculateWeek(mCurrentDate);
    }

    private void showDateType() {
        final List<IdNamePair> types = DateType.getMonthWeek();
        showSingleChoice("", EnumHelper.getNames(types), new SingleChoiceOk() {
            @Override
            public void excute(int which) {
                IdNamePair obj = types.get(which);
                dateType = obj.Id;
                switchDay(0);
            }
        });
    }

    @Override
    public void actionClick(View v) {
        if (v.getId() == R.id.prefix) {
            switchDay(-1);
        } else if (v.getId() == R.id.next) {
            switchDay(1);
        } else if (v.getId() == R.id.date) {
            showDateType();
        }
    }

    public void switchDay(int value) {
        if (dateType.equals("WEEK")) {
            mWeek.addWeek(value);
            btnTitle.setText(DateHelper.toShortString(mWeek.BeginDate.getTime()) + "-"
                    + DateHelper.toShortString(mWeek.EndDate.getTime()));
        } else {
            // Stepping back from 0 gives 11 of the previous year, and stepping forward from 11
            // gives 0 of the next. The wrap sets the month directly, so it assumes steps of -1, 0
            // or 1.
            if (mMonth + value < 0) {
                mMonth = 11;
                mYear--;
            } else if (mMonth + value > 11) {
                mMonth = 0;
                mYear++;
            } else
                mMonth = mMonth + value;
            Calendar cal = Calendar.getInstance();
            // The year is left out of the label when it is the current year.
            if (cal.get(Calendar.YEAR) == mYear)
                btnTitle.setText(String.format("%2$s月", mYear, mMonth + 1));
            else
                btnTitle.setText(String.format("%1$s年%2$s月", mYear, mMonth + 1));
        }
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switchDay(0);
        }
    }

    private void getData() {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                // The first tab sends "1", every other tab "0"; the date range is sent for both.
                String TabTag = (tabTag == 1) ? "1" : "0";
                String dateStart, dateEnd;
                if (dateType.equals("WEEK")) {
                    dateStart = DateHelper.toString(mWeek.BeginDate.getTime());
                    dateEnd = DateHelper.toString(mWeek.EndDate.getTime());
                } else {
                    // Month mode sends the first and last day of the month held in mYear and
                    // mMonth.
                    dateStart = DateHelper.toString(DateHelper.getFirstDayOfMonth(mYear, mMonth));
                    dateEnd = DateHelper.toString(DateHelper.getLastDayOfMonth(mYear, mMonth));
                }
                return DataHelper.GetServiceList(TabTag, dateStart, dateEnd, "");
            }

            @Override
            public void after(Object resultObj) {
                // Old rows are cleared before the result is checked, so a failed or empty fetch
                // leaves the list empty.
                list.removeAllViews();
                FetchResult<ServiceInfo> result = Ext.checkResult((FetchResult) resultObj, true);
                if (Ext.hasEntityList(result)) {
                    for (ServiceInfo item : result.Entities) {
                        list.addView(createRow(item));
                    }
                }
            }
        });
    }

    private View createRow(final ServiceInfo data) {
        // data and rowClick go to getView together; rowClick reads the clicked view's tag as a
        // ServiceInfo.
        View view = getView(R.layout.service_list_item, data, rowClick);
        Ext.setTextView(data.Subject, view, R.id.subject);
        Ext.setTextView(data.StyleName, view, R.id.styleName);
        Ext.setTextView(data.UName, view, R.id.urgentName);
        Ext.setTextView(data.TName, view, R.id.typeServiceName);
        Ext.setTextView(data.InterunitName, view, R.id.interunitName);
        Ext.setTextView(DateHelper.toCrmDateString(data.CreateDate), view, R.id.createDate);

        Ext.setOnClick(view, R.id.interunitName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an InterunitTypeID the tap does nothing; otherwise an InterunitInfo
                // holding only id and name opens the detail without waiting for a result.
                if (Ext.isNotNullOrEmpty(data.InterunitTypeID)) {
                    InterunitInfo obj = new InterunitInfo();
                    obj.TypeId = data.InterunitTypeID;
                    obj.Name = data.InterunitName;
                    InterunitDetail.startActivity(mThis, -1, obj);
                }
            }
        });
        return view;
    }
}
