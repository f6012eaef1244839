/*
 * Activity that shows one employee's goals in day, week and optional month tabs. Each tab tag maps
 * in mPageList to a MyTaskBase page object. Selecting a tab stores its tag in mPageId, and
 * refreshData then calls switchDate(0) on that page. The pages read and write this activity's
 * public fields (dates, layout, add button, current goal), so these fields are state shared among
 * all pages. Buttons and child-activity results are routed to the page in mPageId, and mPageList
 * must be filled by setTabHost before either can be handled.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.localdb.DbViewUser;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.MonthWeek;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.KpiItemInfo;
import com.ixrefen.domain.MessageInfo;
import com.ixrefen.domain.MyTaskInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MyTaskPage extends Form {
    /**
     * Set and read outside the code shown here; request 125 updates it only when it is non-null.
     */
    public KpiScore mScoreObj;
    public int mYear;
    public int mMonth;
    /**
     * Week currently shown by the week tab, derived from mCurrentDate in initDate.
     */
    public MonthWeek mWeek;
    public DbViewUser mEmployee;
    /**
     * True when the shown employee is the logged-in user; this controls whether the add buttons
     * are visible.
     */
    public boolean mIsMySelf = false;
    public MessageInfo mMsgObj;
    public Calendar mCurrentDate;
    public MyTaskInfo mGoalObj;
    public LinearLayout mLayout;
    /**
     * Row whose goal saveComment attaches comments to; it must be non-null before a comment result
     * arrives.
     */
    public MyTaskHelper.CacheRowView mCurrentView;
    public TextView mCurrentTitle;
    private TabLayout tabLayout;
    /**
     * Always one of the GOAL_* constants taken from a tab tag; actionClick compares it with ==,
     * which holds only because the tag objects are these same constants.
     */
    private String mPageId;
    private HashMap<String, MyTaskBase> mPageList = new HashMap<>();
    private static final String GOAL_DAY = "GOAL_DAY";
    private static final String GOAL_WEEK = "GOAL_WEEK";
    private static final String GOAL_MONTH = "GOAL_MONTH";
    public Button mAddGoal;
    public String mDayGoalTypeId;
    /**
     * Goal whose summary request 108 edits and saveSummery sends.
     */
    public MyTaskInfo mCacheObj;
    private CommentInfo mCommentObj;
    public MyTaskHelper mMyTaskHelper;
    public TextView cacheRowTitle;

    @Override
    public void initForm(Bundle savedInstanceState) {
        this.setContentView(R.layout.mytask_list);
        mLayout = (LinearLayout) find(R.id.goal_main_contentLayout);
        mAddGoal = (Button) find(R.id.goal_main_addDaySummary);
        mMyTaskHelper = new MyTaskHelper(this);
        mEmployee = (DbViewUser) ExtIntent.getExtraObj(getIntent());
        // Own page when the passed employee's typeId equals the current user's typeId.
        mIsMySelf = mEmployee.typeId.equals(getUserTypeId());
        // The calendar-add button stays visible only when schedule adding is allowed and the page
        // is the user's own.
        if (!Globals.hasAddScheduleLimit() || !mIsMySelf) {
            Ext.setVisibility(View.INVISIBLE, this, R.id.goal_main_addDayCalendar);
        }
        mMsgObj = (MessageInfo) ExtIntent.getExtraObj(getIntent(), "DATA_KEY_1");
        // When opened from a message, the goal is first loaded by the message's TypeId and init
        // runs later from getData; otherwise the tabs start at today's date.
        if (Ext.isNotNull(mMsgObj)) {
            getData();
            Globals.updateMessage(this);
        } else {
            init(null);
        }
    }

    public void saveComment(String comment, boolean isSummary, String audioPath) {
        mCommentObj = new CommentInfo();
        mCommentObj.Content = comment;
        mCommentObj.Name = getUserName();
        mCommentObj.AudioFilePath = audioPath;
        // A summary comment is linked to the row's SummeryId, and a goal comment to its TypeId,
        // each with its matching business type.
        if (isSummary) {
            mCommentObj.CoObjectType = BusinessType.TaskSummary;
            mCommentObj.CoObjectTypeId = mCurrentView.data.SummeryId;
        } else {
            mCommentObj.CoObjectType = BusinessType.MyTask;
            mCommentObj.CoObjectTypeId = mCurrentView.data.TypeId;
        }
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                return DataPortal.Save(
                        ServiceType.SaveComment.toString(), mCommentObj);
            }

            @Override
            public void after(Object resultObj) {
                // On success the current tab reloads so the new comment appears.
                FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult) resultObj, false);
                if (Ext.isNotNull(result)) {
                    refreshData();
                }
            }
        });
    }

    private void init(MyTaskInfo obj) {
        // The date fields must be set before setTabHost, because selecting the first tab calls
        // switchDate, which reads mYear, mMonth and mWeek.
        initDate(obj);
        setTabHost(obj);
    }

    @Override
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.goal_main_addDayCalendar:
                Intent intent = new Intent(this, AddSchcedule.class);
                // Request 109 is not among the codes onActivityResult forwards to pages, so a
                // successful add reaches its final branch and reloads the current tab.
                intent.putExtra("DATA_KEY_0", DateHelper.toString(mCurrentDate.getTime(), "yyyy-MM-dd HH:mm:ss"));
                startActivityForResult(intent, 109);
                break;
            case R.id.goal_main_day_btnPre:
                mPageList.get(mPageId).switchDate(-1);
                break;
            case R.id.goal_main_day_btnNext:
                mPageList.get(mPageId).switchDate(1);
                break;
            case R.id.goal_main_addDaySummary:
                if (mPageId == GOAL_DAY) {
                    // Day goals use type "5" with the current date as both begin and end; week
                    // goals use "4" with the week bounds; month goals use "3" with the month's
                    // first day as both dates.
                    addGoal("5", mDayGoalTypeId, DateHelper.toString(mCurrentDate.getTime()),
                            DateHelper.toString(mCurrentDate.getTime()), 105);
                } else if (mPageId == GOAL_WEEK) {
                    addGoal("4", "", DateHelper.toString(mWeek.BeginDate.getTime()),
                            DateHelper.toString(mWeek.EndDate.getTime()), 106);
                } else if (mPageId == GOAL_MONTH) {
                    Date temp = DateHelper.getFirstDayOfMonth(mYear, mMonth);
                    addGoal("3", "", DateHelper.toString(temp),
                            DateHelper.toString(temp), 107);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens AddMyTask with type, type id, begin and end in DATA_KEY_0 to DATA_KEY_3; request codes
     * 105 to 107 also end in the reload branch of onActivityResult.
     */
    private void addGoal(String type, String dataTypeId, String begin, String end, int requestCode) {
        Intent intent = new Intent(this, AddMyTask.class);
        intent.putExtra("DATA_KEY_0", type);
        intent.putExtra("DATA_KEY_1", dataTypeId);
        intent.putExtra("DATA_KEY_2", begin);
        intent.putExtra("DATA_KEY_3", end);
        this.startActivityForResult(intent, requestCode);
    }

    private void setTabHost(MyTaskInfo obj) {
        // Every page is created even when the month tab is hidden, so saveSummery can always find
        // the month page.
        this.mPageList.put(GOAL_DAY, new MyTaskDay(this));
        this.mPageList.put(GOAL_WEEK, new MyTaskWeek(this));
        this.mPageList.put(GOAL_MONTH, new MyTaskMonth(this));

        tabLayout = (TabLayout) this.findViewById(R.id.tablayout);
        Globals.setTabTextColor(tabLayout);
        // Tabs are added unselected and the listener is attached afterwards, so the explicit
        // select at the end is the first selection and fires onTabSelected once.
        tabLayout.addTab(tabLayout.newTab().setText("日").setTag(GOAL_DAY), false);
        tabLayout.addTab(tabLayout.newTab().setText("周").setTag(GOAL_WEEK), false);
        if (Globals.CONFIG.EnableMonthGoal) {
            tabLayout.addTab(tabLayout.newTab().setText("月").setTag(GOAL_MONTH), false);
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPageId = (String) tab.getTag();
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Flag "3" opens the month tab when it exists, "4" the week tab, and anything else the day tab.
        if (Ext.isNotNull(obj) && obj.Flag.equals("3") && Globals.CONFIG.EnableMonthGoal) {
            // Index 2 exists only when the month tab was added, which is why EnableMonthGoal is
            // checked as well.
            tabLayout.getTabAt(2).select();
        } else if (Ext.isNotNull(obj) && obj.Flag.equals("4")) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * Reloads the current tab without moving its date; mPageId must already be set by a tab
     * selection.
     */
    public void refreshData() {
        mPageList.get(mPageId).switchDate(0);
    }

    private void initDate(MyTaskInfo obj) {
        mCurrentDate = Calendar.getInstance();
        if (obj != null) {
            // A goal opened from a message sets the date to its TargetDate and replaces the
            // employee with the goal's creator, so the tabs show that person's goals.
            mCurrentDate.setTime(DateHelper.toDate(obj.TargetDate));
            mEmployee = new DbViewUser();
            mEmployee.typeId = obj.CreatorTypeID;
            mEmployee.name = obj.CreatorName;
        }
        // Time is zeroed before year, month and week are derived, so all of them describe the same
        // calendar day.
        DateHelper.setZeroTime(mCurrentDate);
        mYear = mCurrentDate.get(Calendar.YEAR);
        mMonth = mCurrentDate.get(Calendar.MONTH);
        mWeek = DateHelper.calculateWeek(mCurrentDate);
    }

    private void getData() {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                // Only the message's TypeId is given; the employee and date filters are empty.
                return DataHelper.getGoalSchedule("", "", "", "", "", mMsgObj.TypeId);
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<MyTaskInfo> result = Ext.checkResult((FetchResult) resultObj, false);
                if (Ext.hasEntityList(result)) {
                    MyTaskInfo obj = result.Entities.get(0);
                    // Only flags other than "0", "1" and "2" open the page; those three show a
                    // toast and close the activity, and an empty result also closes it.
                    if (!obj.Flag.equals("0") &&
                            !obj.Flag.equals("1") &&
                            !obj.Flag.equals("2")) {
                        init(obj);
                    } else {
                        showToast("手机版暂时不支持年目标，季度目标，事件目标!");
                        finish();
                    }

                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Looked up before the result code is checked; nothing happens unless the result is
        // RESULT_OK.
        MyTaskBase current = mPageList.get(mPageId);
        if (resultCode == Activity.RESULT_OK) {
            // These codes belong to the pages, which handle comment saving and finish colouring
            // themselves.
            if (requestCode == 100 ||
                    requestCode == 104 ||
                    requestCode == 110 ||
                    requestCode == 101 ||
                    requestCode == 111 ||
                    requestCode == 112 ||
                    requestCode == 102 ||
                    requestCode == 113 ||
                    requestCode == 114 ||
                    requestCode == 123) {
                current.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 108) {
                // The edited summary text comes back in DATA_KEY_0 and is saved at once.
                mCacheObj.Summery = data.getStringExtra("DATA_KEY_0");
                saveSummery();
            } else if (requestCode == 125) {
                if (Ext.isNotNull(mScoreObj)) {
                    mScoreObj.updateItemScore((KpiItemInfo) data.getSerializableExtra("DATA_KEY_0"));
                } else {
                    showToast("没有创建打分对象！");
                }
            } else {
                // Any other successful result, such as an added goal or schedule, reloads the
                // current tab.
                current.switchDate(0);
            }
        }
    }

    /**
     * goalType is not used; the current tab reloads.
     */
    public void scoreRefresh(String goalType) {
        mPageList.get(mPageId).switchDate(0);
    }

    public void saveSummery() {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                return DataPortal.Save(ServiceType.SaveGoalSummery.toString(),
                        mCacheObj);
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult) resultObj, false);
                if (result != null) {
                    // After a successful save, a goal with flag "4" reloads the week page and any
                    // other flag the month page.
                    MyTaskBase base = (mCacheObj.Flag.equals("4") ?
                            mPageList.get(GOAL_WEEK) : mPageList.get(GOAL_MONTH));
                    base.switchDate(0);
                }
            }
        });
    }
}
