/*
 * Calendar screen for one employee, passed in the intent, with day, week and optional month tabs.
 * The three tab objects share this page's public date fields and change them through switchDate;
 * the selected tab's tag picks which object is active and which panel is visible. The previous and
 * next buttons step the active tab, the add button opens AddSchcedule for the current date, and
 * any RESULT_OK that comes back makes the active tab reload.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.ixrefen.client.localdb.DbViewUser;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.MonthWeek;
import com.ixrefen.common.ui.Form;

import java.util.Calendar;

/**
 * 日历
 *
 */
public class SchedulePage extends Form {

    /**
     * Read by the tabs when fetching and by setTabHost, so it must be set before setTabHost runs.
     */
    public DbViewUser mEmployee;
    private TabLayout tabLayout;
    /**
     * 1 for day, 2 for week and 3 for month; set only by onTabSelected.
     */
    private int tabTag;

    private ScheduleBase goalDay;
    private ScheduleBase goalWeek;
    private ScheduleBase goalMonth;

    public Calendar mCurrentDate;
    public int mCurrentYear;
    public int mCurrentMonth;
    public MonthWeek mCurrentWeek;


    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.calendar);
        mEmployee = (DbViewUser) getIntent().getSerializableExtra("DATA_KEY_0");
        initDate();
        setTabHost();
    }

    /**
     * Besides returning the tab object, this shows its panel and hides the other two, so every
     * call also fixes the visible layout.
     */
    private ScheduleBase getCurrentTab() {
        ScheduleBase currentTab;
        if (tabTag == 1) {
            Ext.setVisible(this, R.id.calendar_day);
            Ext.setGone(this, R.id.calendar_week, R.id.calendar_month);
            currentTab = goalDay;
        } else if (tabTag == 2) {
            Ext.setVisible(this, R.id.calendar_week);
            Ext.setGone(this, R.id.calendar_day, R.id.calendar_month);
            currentTab = goalWeek;
        } else {
            Ext.setVisible(this, R.id.calendar_month);
            Ext.setGone(this, R.id.calendar_day, R.id.calendar_week);
            currentTab = goalMonth;
        }
        return currentTab;
    }

    private void setTabHost() {
        goalDay = new ScheduleDay(this);
        goalWeek = new ScheduleWeek(this);
        goalMonth = new ScheduleMonth(this);
        tabLayout = findViewById(R.id.tablayout);
        //设置TabLayout标签的文本颜色
        Globals.setTabTextColor(tabLayout);
        //添加Tab选项卡
        tabLayout.addTab(tabLayout.newTab().setText("日").setTag(1), false);
        // Added with false, like the day tab, so no tab is selected until the listener exists; the
        // select() call below then triggers onTabSelected and the first load.
        tabLayout.addTab(tabLayout.newTab().setText("周").setTag(2), false);
        // The month tab, tag 3, exists only when this config flag is on.
        if (Globals.CONFIG.EnableMonthGoal) {

            tabLayout.addTab(tabLayout.newTab().setText("月").setTag(3), false);
        }
        //设置Tab选中监听
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabTag = (int) tab.getTag();
                getCurrentTab().switchDate(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        //选中第一个选项卡
        tabLayout.getTabAt(0).select();
        // The add button is hidden when viewing another employee's calendar, or one's own without
        // add permission; INVISIBLE keeps its space in the layout.
        if (getUserTypeId().equals(mEmployee.typeId)) {
            if (!Globals.hasAddScheduleLimit()) {
                Ext.setVisibility(View.INVISIBLE, this, R.id.calendar_btnAdd);
            }
        } else {
            Ext.setVisibility(View.INVISIBLE, this, R.id.calendar_btnAdd);
        }
    }

    /**
     * Selecting tab 0 fires onTabSelected only when it was not already selected, so switchDate(0)
     * is also called directly; coming from another tab, the day view therefore loads twice.
     */
    public void switchToDay(Calendar cal) {
        mCurrentDate = cal;
        tabLayout.getTabAt(0).select();
        getCurrentTab().switchDate(0);

    }

    @Override
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_btnAdd: {
                Intent intent = new Intent(SchedulePage.this, AddSchcedule.class);
                // The new schedule starts from mCurrentDate, formatted with both date and time.
                intent.putExtra("DATA_KEY_0", DateHelper.toString(mCurrentDate.getTime(), "yyyy-MM-dd HH:mm:ss"));
                startActivityForResult(intent, 100);
            }
            break;
            case R.id.calendar_btnPrefix:
                getCurrentTab().switchDate(-1);
                break;
            case R.id.calendar_btnNext:
                getCurrentTab().switchDate(1);
                break;
        }
    }

    private void initDate() {
        mCurrentDate = Calendar.getInstance();
        mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
        mCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        mCurrentWeek = DateHelper.calculateWeek(mCurrentDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The request code is not checked, so any child result with RESULT_OK refreshes the
            // active tab.
            getCurrentTab().switchDate(0);
        }
    }
}
