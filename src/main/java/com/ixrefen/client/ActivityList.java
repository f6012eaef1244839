/*
 * Lists activities for a chosen week or month and lets the user page through periods, filter by
 * sign status, and open or add activities. switchDay is the single refresh path: it moves the
 * period, rewrites the date button caption and calls getData, which fetches the range
 * asynchronously and rebuilds every row. Week mode keeps its period in mWeek and month mode in
 * mYear and mMonth. initDate seeds both once, so initForm must call it before the first
 * switchDay(0). An OK result from the detail or add screen re-runs switchDay(0).
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtList;
import com.ixrefen.common.MonthWeek;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.PermissionInfo;

import java.util.Calendar;
import java.util.List;

public class ActivityList extends FormBase<ActivityInfo> {

    private LinearLayout list;

    private Button btnTitle;

    /**
     * Period used in week mode; its BeginDate and EndDate bound both the query and the caption.
     */
    private MonthWeek mWeek;

    private int mYear;

    /**
     * Zero-based, as Calendar uses it: 0 is January and 11 is December.
     */
    private int mMonth;
    private Calendar mCurrentDate;

    /**
     * Sign-status filter sent with every list query. An empty string is what the "all" menu item
     * sets.
     */
    private String mRange = "";

    /**
     * Holds "WEEK" or the Id of a choice from DateType.getMonthWeek; any value other than "WEEK"
     * is treated as month mode.
     */
    private String dateType = "WEEK";// 默认是周

    /**
     * Shared by every row. It casts the clicked row's tag to ActivityInfo and opens the detail
     * screen with request code 100, whose result returns to onActivityResult.
     */
    View.OnClickListener rowClick = new View.OnClickListener() {

        public void onClick(View arg0) {
            ActivityDetail.startActivity(mThis, 100, (ActivityInfo) arg0.getTag());
        }
    };

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        list = (LinearLayout) find(R.id.list);
        btnTitle = (Button) find(R.id.date);
        initDate();
        // Passing 0 keeps the period on today; the call only draws the caption and loads the data.
        switchDay(0);
        // Runs as a separate fetch from the list, so the add button keeps its layout visibility
        // until this fetch returns.
        getLimit();
    }

    private void initDate() {
        mCurrentDate = Calendar.getInstance();
        // Clearing the time of day makes the date a whole day before the week is computed from it.
        DateHelper.setZeroTime(mCurrentDate);
        mYear = mCurrentDate.get(Calendar.YEAR);
        mMonth = mCurrentDate.get(Calendar.MONTH);
        mWeek = DateHelper.calculateWeek(mCurrentDate);
    }

    private void showDateType() {
        final List<IdNamePair> types = DateType.getMonthWeek();
        // On a pick, the chosen Id becomes dateType and switchDay(0) redraws in the new mode
        // without moving the period.
        showSingleChoice("", EnumHelper.getNames(types), new SingleChoiceOk() {

            public void excute(int which) {
                IdNamePair obj = types.get(which);
                dateType = obj.Id;
                switchDay(0);
            }
        });
    }

    @Override
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.btnFilter:
                showFilter(v);
                break;
            case R.id.btnRight:
                AddActivity.startActivity(mThis, 100);
                break;
            case R.id.prefix:
                switchDay(-1); // 向前切换
                break;
            case R.id.date:
                showDateType();
                break;
            case R.id.next:
                switchDay(1); // 向后切换
                break;
            default:
                break;
        }
    }

    private void getLimit() {
        asyncData(false, new AsyncData() {

            public Object fetch() {
                return DataHelper.GetLimit(Integer.toString(4), getUserTypeId(), null, null);
            }

            public void after(Object resultObj) {
                FetchResult<PermissionInfo> result = Ext.checkResult((FetchResult) resultObj, false);
                if (Ext.isNotNull(result)) {
                    PermissionInfo limit = ExtList.firstEntity(result.Entities);
                    // The add button's visibility follows the AddActivity flag of the first
                    // permission entry.
                    Ext.setVisibility(limit.AddActivity, mThis, R.id.btnRight);
                }
            }
        });
    }

    public void switchDay(int value) {
        if (dateType.equals("WEEK")) {
            // 周数据加/减 value
            mWeek.addWeek(value);
            btnTitle.setText(DateHelper.toShortString(mWeek.BeginDate.getTime()) + "-"
                    + DateHelper.toShortString(mWeek.EndDate.getTime()));
        } else {
            // Month wrap: with mMonth 0 and value -1 the period becomes December of the previous
            // year, and with mMonth 11 and value 1 it becomes January of the next year. This class
            // only ever passes -1, 0 or 1.
            if (mMonth + value < 0) {
                mMonth = 11;
                mYear--;
            } else if ((mMonth + value) > 11) {
                mMonth = 0;
                mYear++;
            } else {
                mMonth = (mMonth + value);
            }

            Calendar cal = Calendar.getInstance();
            // The caption drops the year when it matches the current year. For example, mMonth 4
            // in the current year shows as "5月", while any other year is prefixed to the month.
            if (cal.get(Calendar.YEAR) == mYear) {
                btnTitle.setText(String.format("%2$s月", mYear, mMonth + 1));
            } else {
                btnTitle.setText(String.format("%1$s年%2$s月", mYear, mMonth + 1)); // +
                // 1
                // 是因为
                // mMonth
                // 是从0开始的
            }
        }
        // Every path that changes the period, mode or filter, and every OK result, reloads through
        // this call.
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK)) {
            // 返回成功后刷新
            switchDay(0);
        }
    }

    private void getData() {
        asyncData(new AsyncData() {

            public Object fetch() {
                // Week mode queries from BeginDate to EndDate, and month mode from the first to
                // the last day of mYear/mMonth. Both modes pass mRange as the filter.
                if (dateType.equals("WEEK")) {
                    return DataHelper.GetActivityList(DateHelper.toString(mWeek.BeginDate.getTime()),
                            DateHelper.toString(mWeek.EndDate.getTime()), mRange);
                } else {
                    return DataHelper.GetActivityList(
                            DateHelper.toString(DateHelper.getFirstDayOfMonth(mYear, mMonth)),
                            DateHelper.toString(DateHelper.getLastDayOfMonth(mYear, mMonth)), mRange);
                }
            }

            public void after(Object resultObj) {
                // Old rows are removed before the result is checked, so a failed or empty fetch
                // leaves the list empty.
                list.removeAllViews();
                FetchResult<ActivityInfo> result = Ext.checkResult((FetchResult) resultObj, true);
                if (Ext.hasEntityList(result)) {
                    for (ActivityInfo item : result.Entities) {
                        list.addView(createRow(item));
                    }
                }
            }
        });
    }

    private View createRow(final ActivityInfo data) {
        View view = getView(R.layout.activity_list_item, data, rowClick);
        Ext.setTextView(data.Subject, view, R.id.subject);
        Ext.setTextView(data.CheckStatusName, view, R.id.auditName);
        Ext.setTextView(data.StyleName, view, R.id.type);
        Ext.setTextView(data.Classification1Name, view, R.id.classification1Name);
        Ext.setTextView(data.Classification2Name, view, R.id.classification2Name);
        Ext.setTextView(DateHelper.toCrmDateString(data.CreateDate), view, R.id.createDate);
        // The audit button is only shown and wired when the activity can be checked or signed;
        // otherwise it keeps the layout's default visibility.
        if (data.AllowCheck || data.AllowSign) {
            Ext.setVisible(view, R.id.btnAudit);
            Ext.setOnClick(view, R.id.btnAudit, new View.OnClickListener() {
                public void onClick(View v) {
                    Globals.showAuditDetail(mThis, data.TypeID, 4);
                }
            });
        }
        return view;
    }

    private void showFilter(View btn) {
        showPopMenu(btn, R.menu.menu_activity_filter, new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_activity_filter_all:
                        // Each item sets mRange to the status string sent with the query. An
                        // unmatched item leaves mRange unchanged but still reloads.
                        mRange = "";
                        break;
                    case R.id.menu_activity_filter_BeforeSign:
                        mRange = "Before sign";
                        break;
                    case R.id.menu_activity_filter_Signing:
                        mRange = "Signing";
                        break;
                    case R.id.menu_activity_filter_Veto:
                        mRange = "Veto";
                        break;
                    case R.id.menu_activity_filter_Signed:
                        mRange = "Signed";
                        break;
                }
                switchDay(0);
                return true;
            }
        });
    }
}
