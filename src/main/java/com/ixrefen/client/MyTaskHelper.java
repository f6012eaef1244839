/*
 * Builds the single goal row on the task page for a year, quarter, month, week or day period. It
 * fills the row's subject, web panes, comment lists, linked work items, unfinished tasks, work
 * counts, weekly schedule items and attachments. It also wires buttons that open comment, summary
 * and detail screens. Period bounds, the current employee and the own-tasks flag are read from the
 * owning page. Click handlers write the row being edited into the page's mCacheObj or mCurrentView
 * before starting AddComment. The static row factories are public and only need a Form or
 * Activity, not a helper instance.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.WigetHelper;
import com.ixrefen.common.CrmApp;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.MyTaskInfo;
import com.ixrefen.domain.MyTaskItem;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.TaskEventInfo;
import com.ixrefen.domain.TaskWorkInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.WorkInfo;
import com.ixrefen.domain.BusinessType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Instance methods read period and user state from the page given to the constructor. The static
 * factories below work without an instance.
 */
public final class MyTaskHelper {
    
    /** 年目标 */
    public static final String GOAL_TYPE_YEAR = "1";
    /** 季目标 */
    public static final String GOAL_TYPE_QUARTER = "2";
    /** 月目标 */
    public static final String GOAL_TYPE_MONTH = "3";
    /** 周目标 */
    public static final String GOAL_TYPE_WEEK = "4";
    /** 日目标 */
    public static final String GOAL_TYPE_DAY = "5";
    
    /** 事件 */
    public static final String GOAL_TYPE_EVENT = "0";
    
    /**
     * Separator after the 1-based position in a rebuilt task subject, as in "2.Subject".
     */
    static final String SUBJECT_SP1 = ".";
    
    /**
     * Separator between a rebuilt task subject and its creator name, as in "2.Subject|Creator".
     */
    static final String SUBJECT_SP2 = "|";
    
    /**
     * Filled once when the class loads and indexed by MyTaskItem.WeekDay in the MyTaskItem link
     * factory.
     */
    private static String[] weekNames = DateHelper.getWeekNames();
    
    /**
     * Owning page. It supplies mYear, mMonth, mWeek, mCurrentDate, mEmployee and mIsMySelf, and
     * receives mCacheObj, mCurrentView and mScoreObj.
     */
    MyTaskPage main;
    
    public MyTaskHelper(MyTaskPage main) {
        this.main = main;
    }
    
    //目标
    public void createRow(LinearLayout rootLayout, MyTaskInfo data, String goalType) {
        // Clears the container first, so each call replaces the previous row and the container
        // holds exactly one freshly inflated row.
        rootLayout.removeAllViews();
        View rowView = main.inflate(R.layout.mytask_list_item);
        rootLayout.addView(rowView);
        
        createRowView(data, rowView, goalType);
    }
    
    //考核
    public void createScoreView(MyTaskInfo data, LinearLayout rootLayout, String goalType) {
        // When scoring is disabled in the global config, no score object is built and
        // main.mScoreObj keeps its old value.
        if(!Globals.CONFIG.EnableScore)return;
        // The month type spans the first to the last day of the page's selected month. The week
        // type spans the page's week begin and end dates. Every other type, including year,
        // quarter and day, uses one day, mCurrentDate, for both ends.
        String myStartDate;
        String myEndDate;
        if (goalType.equals(GOAL_TYPE_MONTH)) {
            myStartDate=DateHelper.toString(DateHelper.getFirstDayOfMonth(Integer.valueOf(main.mYear),Integer.valueOf(main.mMonth)));
            myEndDate=DateHelper.toString(DateHelper.getLastDayOfMonth(Integer.valueOf(main.mYear),Integer.valueOf(main.mMonth)));
        } else if (goalType.equals(GOAL_TYPE_WEEK)) {
            myStartDate=DateHelper.toString(main.mWeek.BeginDate.getTime());
            myEndDate=DateHelper.toString(main.mWeek.EndDate.getTime());
        }else{
            myStartDate=DateHelper.toString(main.mCurrentDate.getTime());
            myEndDate=myStartDate;
        }
        // The score object is kept on the page. It is built on main.mLayout, not on the rootLayout
        // argument.
        main.mScoreObj = new KpiScore(main, main.mLayout,data, goalType, myStartDate,myEndDate);
    }
    
    /**
     * Uses the same period rules as the end date in createScoreView: month end, week end, or the
     * current date for any other type.
     */
    public Date getGoalEndDate(String goalType) {
        if (goalType.equals(GOAL_TYPE_MONTH)) {
            return DateHelper.getLastDayOfMonth(Integer.valueOf(main.mYear),Integer.valueOf(main.mMonth));
        } else if (goalType.equals(GOAL_TYPE_WEEK)) {
            return main.mWeek.EndDate.getTime();
        }else{
            return main.mCurrentDate.getTime();
        }
        
    }
    
    private void createRowView(MyTaskInfo data, View view, String gtype) {
        // The holder is local, so each row's views are looked up once here and passed to every
        // builder below.
        ViewHolder holder = new ViewHolder();
        setFieldView(view, gtype, holder);
        // Pairs the goal comment list with this row's data. The pair becomes the tag of the add
        // goal comment button.
        CacheRowView cacheGoal = new CacheRowView();
        cacheGoal.view = holder.listGoalComment;
        cacheGoal.data = data;
        
        // A null or empty subject is shown as blank text.
        holder.subject
                .setText(Ext.isNotNullOrEmpty(data.Subject) ? data.Subject : "");
        
        // An empty TypeId means no goal record exists yet. The web panes then get a blank "&nbsp;"
        // page, and the add and comment buttons are hidden.
        if (Ext.isNotNullOrEmpty(data.TypeId)) {
            setAddSummaryButton(data, view, holder);
            setAddGoalCommentButton(view, gtype, holder, cacheGoal);
            setAddSummaryCommentButton(data, view, gtype, holder);
            // All three web panes use the same detail page. isContent selects the section: 0 for
            // goal, 1 for summary, 2 for sale task in setSaleTaskView.
            String addr = String.format(Ext.WEB_SITE_URL
                    + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                    main.getUserHash(), "MyTask", data.TypeId, "0");
            Ext.loadUrl(holder.goal, addr);
            addr = String.format(Ext.WEB_SITE_URL
                    + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                    main.getUserHash(), "MyTask", data.TypeId, "1");
            Ext.loadUrl(holder.summary, addr);
        } else {
            Ext.loadWebViewData(holder.goal, "&nbsp;");
            Ext.loadWebViewData(holder.summary, "&nbsp;");
            Ext.setGone(view, R.id.goal_item_addSummary,
                    R.id.goal_item_btnAddGoalComment,
                    R.id.goal_item_btnAddSummaryComment);
        }
        
        // The sale task pane appears only for month goals whose record enables it. It still
        // appears when no record exists yet, because setSaleTaskView handles an empty TypeId.
        if (gtype.equals(GOAL_TYPE_MONTH) && data.EnableSaleTask) {
            setSaleTaskView(data, view, holder);
        } else {
            Ext.setGone(view, R.id.goal_item_saleTaskRow);
        }
        
        // Each builder fills its own container in the fresh row. Most of them hide their section
        // when their list is empty.
        createGoalComment(data, holder);
        createSummaryComment(data, holder);
        createWorkItem(data, holder);
        createNotFinishWork(data, holder,view);
        createWorkSum(data, holder);
        createWeekTaskEventItem(data, view, holder);
        createAnnex(data, holder);
    }
    
    private void createWeekTaskEventItem(MyTaskInfo data, View view, ViewHolder holder) {
        // Items are appended without clearing first. This relies on createRow supplying a newly
        // inflated view each time.
        holder.detailList = (LinearLayout) Ext.find(view,
                R.id.detailList);
        if (Ext.isNotNullOrEmpty(data.MyTaskItemList)) {
            holder.detailList.setVisibility(View.VISIBLE);
            LinearLayout list = (LinearLayout) Ext.find(holder.detailList,
                    R.id.eventitemList);
            for (MyTaskItem item : data.MyTaskItemList) {
                TextView text=null;
                // Items with a schedule id become links that open ScheduleDetail. Items without
                // one become plain black text.
                if(Ext.isNotNullOrEmpty(item.ScheduleTypeID)){
                    text = createLinkSubject(item, new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The tag is the MyTaskItem itself, set by the MyTaskItem overload of
                            // createLinkSubject.
                            MyTaskItem data = (MyTaskItem) v.getTag();
                            if (Ext.isNotNull(data)) {
                                ScheduleDetail.startActivity(main, -1, data.ScheduleTypeID);
                            }
                        }
                    },main);
                } else {
                    text = createTextView(item.ScheduleContent,main);
                    text.setTextColor(Color.BLACK);
                }
                text.setTextSize(12f);
                list.addView(text);
            }
        } else {
            holder.detailList.setVisibility(View.GONE);
        }
    }
    
    /**
     * With a record, the pane loads section 2 of that record. Without one, it sends an empty
     * typeId, the first day of the selected month as targetDate, and the current employee's typeId
     * as createTypeId.
     */
    private void setSaleTaskView(MyTaskInfo data, View view, ViewHolder holder) {
        String addr;
        if (Ext.isNotNullOrEmpty(data.TypeId)) {
            addr = String
                    .format(Ext.WEB_SITE_URL
                            + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                            main.getUserHash(), "MyTask", data.TypeId, "2");
        } else {
            String targetDate = DateHelper.toString(DateHelper.getFirstDayOfMonth(Integer.valueOf(main.mYear),Integer.valueOf(main.mMonth)));
            addr = String
                    .format(Ext.WEB_SITE_URL
                            + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s&targetDate=%5$s&createTypeId=%6$s",
                            main.getUserHash(), "MyTask", "", "2", targetDate,
                            main.mEmployee.typeId);
        }
        Ext.loadUrl(holder.saleTask, addr);
    }
    
    private void setFieldView(View view, String gtype, ViewHolder holder) {
        // The day type hides the whole content block. The remaining lookups still run, so later
        // builders get non-null references if the layout has these ids.
        holder.contentLayout =(LinearLayout) view
                .findViewById(R.id.goal_item_ContentLayout);
        if (gtype.equals(GOAL_TYPE_DAY)) {
            holder.contentLayout.setVisibility(View.GONE);
        }
        holder.subject = (TextView) view.findViewById(R.id.goal_item_subject);
        holder.listGoalComment = (LinearLayout) view
                .findViewById(R.id.goal_item_listGoalComment);
        
        holder.listSummaryComment = (LinearLayout) view
                .findViewById(R.id.goal_item_listSummaryComment);
        holder.listCalendar = (LinearLayout) view
                .findViewById(R.id.goal_item_listCalendar);
        holder.listNotFinishTask = (LinearLayout) view
                .findViewById(R.id.goal_item_notFinishTasks);
        
        holder.listWork = (LinearLayout) view
                .findViewById(R.id.goal_item_listWorkSummary);
        
        holder.listFile = (LinearLayout) view
                .findViewById(R.id.goal_item_listFile);
        holder.goal = (WebView) view.findViewById(R.id.goal_item_goal);
        holder.summary = (WebView) view.findViewById(R.id.goal_item_summary);
        holder.saleTask = (WebView) view.findViewById(R.id.goal_item_saleTask);
    }
    
    private void setAddSummaryButton(MyTaskInfo data, View view, ViewHolder holder) {
        // The button shows only for non-day records that have no summary yet (SummeryId "0") and
        // only on the user's own page. Flag and SummeryId are dereferenced directly, so both must
        // be non-null.
        holder.addSummary = (Button) view.findViewById(R.id.goal_item_addSummary);
        if (data.Flag.equals(MyTaskHelper.GOAL_TYPE_DAY)) {
            holder.addSummary.setVisibility(View.GONE);
        } else {
            if (data.SummeryId.equals("0") && main.mIsMySelf) {
                holder.addSummary.setVisibility(View.VISIBLE);
                holder.addSummary.setTag(data);
                holder.addSummary.setOnClickListener(addSummaryClick);
            } else {
                holder.addSummary.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shared by all rows. The clicked record travels in the button tag and is stored in
     * main.mCacheObj before AddComment starts. A Flag of "4", the week type, gives the title
     * "周总结"; any other flag gives "月总结".
     */
    private OnClickListener addSummaryClick = new OnClickListener() {
                public void onClick(View v) {
                    MyTaskInfo data = (MyTaskInfo) v.getTag();
                    if (Ext.isNotNull(data)) {
                        main.mCacheObj = data;
                        AddComment.startActivity(main,
                                108, data.Flag.equals("4")?"周总结":"月总结",
                                null, 0, false);
                    }
                }
            };
    
    private void setAddGoalCommentButton(View view, final String gtype,
            ViewHolder holder, CacheRowView cacheGoal) {
        // Only week and month goals start AddComment on click; other types do nothing.
        // main.mCurrentView is set first, so it names this row's goal comment list and data.
        holder.addGoalComment = (ImageButton) view
                .findViewById(R.id.goal_item_btnAddGoalComment);
        holder.addGoalComment.setTag(cacheGoal);
        holder.addGoalComment.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                main.mCurrentView = (CacheRowView) v.getTag();
                Intent intent = new Intent();
                intent.setClass(main, AddComment.class);
                if (gtype.equals(GOAL_TYPE_WEEK)) {
                    AddComment.startActivity(main,
                            111, "", "",
                            1, false);
                } else if (gtype.equals(GOAL_TYPE_MONTH)) {
                    AddComment.startActivity(main,
                            113, "",
                            "", 1, false);
                }
            }
        });
    }
    
    private void setAddSummaryCommentButton(MyTaskInfo data, View view,
            final String gtype, ViewHolder holder) {
        // Shown only when a summary already exists (SummeryId not "0"). The tag pairs the summary
        // comment list with the record, mirroring the goal comment button.
        holder.addSummaryComment = (ImageButton) view
                .findViewById(R.id.goal_item_btnAddSummaryComment);
        if (!data.SummeryId.equals("0")) {
            holder.addSummaryComment.setVisibility(View.VISIBLE);
            CacheRowView cacheSummary = new CacheRowView();
            cacheSummary.view = holder.listSummaryComment;
            cacheSummary.data = data;
            holder.addSummaryComment.setTag(cacheSummary);
            holder.addSummaryComment.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    main.mCurrentView = (CacheRowView) v.getTag();
                    Intent intent = new Intent();
                    intent.setClass(main, AddComment.class);
                    // Each of day, week and month uses its own request code. Year and quarter rows
                    // set mCurrentView but start nothing.
                    if (gtype.equals(GOAL_TYPE_DAY)) {
                        AddComment.startActivity(main,
                                110, "", "",
                                1, false);
                    } else if (gtype.equals(GOAL_TYPE_WEEK)) {
                        AddComment.startActivity(main,
                                112, "", "",
                                1, false);
                    } else if (gtype.equals(GOAL_TYPE_MONTH)) {
                        AddComment.startActivity(main,
                                114, "", "",
                                1, false);
                    }
                }
            });
        } else {
            holder.addSummaryComment.setVisibility(View.GONE);
        }
    }
    
    private void createGoalComment(MyTaskInfo data, ViewHolder holder) {
        // The list is cleared and refilled only when there are comments. An empty or null list
        // leaves the inflated layout's contents untouched.
        if (Ext.isNotNullOrEmpty(data.GoalContentList)) {
            holder.listGoalComment.removeAllViews();
            for (CommentInfo obj : data.GoalContentList) {
                View view = MyTaskHelper.createRemark(obj, main);
                holder.listGoalComment.addView(view);
            }
        }
    }
    
    private void createSummaryComment(MyTaskInfo data, ViewHolder holder) {
        if (Ext.isNotNullOrEmpty(data.GoalSummaryList)) {
            holder.listSummaryComment.removeAllViews();
            for (CommentInfo obj : data.GoalSummaryList) {
                View view = MyTaskHelper.createRemark(obj, main);
                holder.listSummaryComment.addView(view);
            }
        }
    }
    
    private void createWorkItem(MyTaskInfo goal, ViewHolder holder) {
        // One builder is reused for every item. setTaskSubject overwrites obj.Subject in place, so
        // the model objects keep the numbered text afterwards.
        if (Ext.isNotNullOrEmpty(goal.TaskWorkList)) {
            StringBuilder sb = new StringBuilder();
            for (TaskWorkInfo obj : goal.TaskWorkList) {
                setTaskSubject(goal.TaskWorkList, sb, obj);
                TextView text = null;
                // Items with an id become links handled by workitemClick. Items without one are
                // gray, non-clickable text.
                if (Ext.isNotNullOrEmpty(obj.TypeID)) {
                    text = createLinkSubject(obj, workitemClick,main);
                } else {
                    text = createTextView(obj.Subject,main);
                    text.setTextColor(Color.GRAY);
                }
                text.setTextSize(12f);
                holder.listCalendar.addView(text);
            }
        }
    }
    
    private void createNotFinishWork(MyTaskInfo goal, ViewHolder holder,View view) {
        // The section shows only when the record enables it and has events. Otherwise the whole
        // root row is hidden.
        if (goal.EnableEventTaskTitle&&Ext.isNotNullOrEmpty(goal.EventWorkList)) {
            StringBuilder sb = new StringBuilder();
            for (TaskEventInfo obj : goal.EventWorkList) {
                setTaskSubject(goal.EventWorkList, sb, obj);
                TextView text = null;
                if (Ext.isNotNullOrEmpty(obj.TypeID)) {
                    // The click listener is null, so these links are styled as links but attach no
                    // click listener.
                    text = createLinkSubject(obj, null,main);
                } else {
                    text = createTextView(obj.Subject,main);
                }
                text.setTextSize(12f);
                holder.listNotFinishTask.addView(text);
            }
        }else{
            Ext.setGone(view,R.id.goal_item_notFinishTasksRoot);
        }
    }
    
    private void setTaskSubject(List<TaskEventInfo> tasks, StringBuilder sb, TaskEventInfo obj) {
        // Clears the builder left over from the previous item. The position comes from indexOf,
        // which uses equals, so equal entries all get the first match's number. Example: second
        // item "Visit", DelegationType 1, viewing another user's page with creator "A", gives
        // "2.[委托]Visit|A".
        sb.setLength(0);
        sb.append(tasks.indexOf(obj) + 1);
        sb.append(SUBJECT_SP1);
        if (obj.DelegationType == 1 || obj.DelegationType == 2) {
            sb.append("[委托]");
        }
        sb.append(obj.Subject);
        // The creator is appended only when viewing someone else's tasks, as decided by the page's
        // mIsMySelf flag.
        if (!main.mIsMySelf && Ext.isNotNullOrEmpty(obj.CreatorName)) {
            sb.append(SUBJECT_SP2);
            sb.append(obj.CreatorName);
        }
        obj.Subject = sb.toString();
    }
    
    private void setTaskSubject(List<TaskWorkInfo> tasks, StringBuilder sb, TaskWorkInfo obj) {
        sb.setLength(0);
        sb.append(tasks.indexOf(obj) + 1);
        sb.append(SUBJECT_SP1);
        // Prefixes a bracketed object type name when one is present, for example
        // "1.[Type]Subject".
        if (Ext.isNotNullOrEmpty(obj.ObjectTypeName)) {
            sb.append("[" + obj.ObjectTypeName + "]");
        }
        sb.append(obj.Subject);
        // The creator is appended whenever the item's creator differs from the current employee,
        // independent of mIsMySelf. mEmployee.typeId must be non-null.
        if (!main.mEmployee.typeId.equals(obj.CreatorTypeID)
                && Ext.isNotNullOrEmpty(obj.CreatorName)) {
            sb.append(SUBJECT_SP2);
            sb.append(obj.CreatorName);
        }
        obj.Subject = sb.toString();
    }
    
    /**
     * Shared by all work links. The tag is the TaskWorkInfo set by the TaskWorkInfo link factory.
     */
    private OnClickListener workitemClick = new OnClickListener() {
        public void onClick(View v) {
            TaskWorkInfo data = (TaskWorkInfo) v.getTag();
            if (Ext.isNotNull(data)) {
                Intent intent = new Intent();
                if (setIntentData(main, data, intent)) {
                    // A negative request code makes this act like a plain start: no result is
                    // delivered back to the page.
                    main.startActivityForResult(intent, -1);
                }
            }
        }
    };
    
    // Picks the detail screen for the work item's object type; false when unsupported
    private static boolean setIntentData(Context main, TaskWorkInfo data,
            Intent intent) {
        switch (data.ObjectType) {
        case 2:
        case 17:
        case 40:
        case 46:
        case 47:
        case 49:
        case 73:
            intent.setClass(main, BillDetailForm.class);
            ToDoInfo param = new ToDoInfo();
            param.ObjectType = data.ObjectType;
            param.TypeID = data.TypeID;
            intent.putExtra("DATA_KEY_0", param);
            break;
        case 6:
            intent.setClass(main, InterunitDetail.class);
            InterunitInfo obj = new InterunitInfo();
            obj.TypeId = data.TypeID;
            intent.putExtra("DATA_KEY_0", obj);
            break;
        case 4:
            intent.setClass(main, ActivityDetail.class);
            ActivityInfo activity = new ActivityInfo();
            activity.TypeID = data.TypeID;
            intent.putExtra("DATA_KEY_0", activity);
            break;
        case 13:
            intent.setClass(main, SaleTaskDetailForm.class);
            SaleTaskInfo saleTask = new SaleTaskInfo();
            saleTask.TypeID = data.TypeID;
            intent.putExtra("DATA_KEY_0", saleTask);
            break;
        case 10:
            intent.setClass(main, ServiceDetailForm.class);
            ServiceInfo service = new ServiceInfo();
            service.TypeID = data.TypeID;
            intent.putExtra("DATA_KEY_0", service);
            break;
        case 0:
            intent.setClass(main, FeeDetail.class);
            FeeInfo fee = new FeeInfo();
            fee.TypeID = data.TypeID;
            intent.putExtra("DATA_KEY_0", fee);
            break;
        case 15:
            intent.setClass(main, ScheduleDetail.class);
            intent.putExtra("DATA_KEY_0", data.TypeID);
            break;
        case 19:
            intent.setClass(main, ArticleDetail.class);
            intent.putExtra("DATA_KEY_0", data.TypeID);
            break;
        default:
            // Unknown types show a toast and return false, so the caller starts no activity.
            CrmApp.getInstance().showToast("亲，不支持查看明细单据！");
            return false;
        }
        return true;
    }
    
    private void createWorkSum(MyTaskInfo data, ViewHolder holder) {
        if (Ext.isNotNullOrEmpty(data.GoalWorkList)) {
            // Each entry shows as "TypeName [count]" in the row text color, wrapped with a row
            // indicator.
            for (WorkInfo obj : data.GoalWorkList) {
                TextView text = new TextView(main);
                text.setText(String.format("%1$s [%2$s]", obj.ObjectTypeName,
                        obj.ObjCount));
                text.setTextColor(main.getResources()
                        .getColor(R.color.row_text));
                text.setTextSize(12f);
                holder.listWork
                        .addView(WigetHelper.attachRowIndicator(main, text));
            }
        }else{
            // Unlike the other sections, the root is looked up through the page rather than
            // through the row view.
            Ext.setGone(main,R.id.goal_item_listWorkSummaryRoot);
        }
    }
    
    private void createAnnex(MyTaskInfo data, ViewHolder holder) {
        // ViewFile builds the attachment list only when the container exists and the record has
        // attachments. Otherwise the container is hidden.
        if (Ext.isNotNull(holder.listFile)
                && Ext.isNotNullOrEmpty(data.Annexs)) {
            ViewFile.createView(main, holder.listFile, data);
        } else {
            holder.listFile.setVisibility(View.GONE);
        }
    }
    
    /**
     * Used by both comment lists. It returns a new inflated view that the caller must add to a
     * container.
     */
    public static View createRemark(final CommentInfo obj, final Form context) {
        View layout = context.inflate(R.layout.remark_item);
        Ext.setTextView(obj.Content, layout, R.id.remark_item_name);
        String date;
        // A missing creation date is shown as the current time. A present one is converted with
        // the CRM date formatter.
        if (Ext.isNullOrEmpty(obj.CreateDate)) {
            date = DateHelper.toString(Calendar.getInstance().getTime());
        } else {
            date = DateHelper.toCrmDateString(obj.CreateDate);
        }
        // The second line reads "Creator|date". A null creator name prints as the text "null".
        Ext.setTextView(obj.CreatorName + "|" + date, layout,
                R.id.remark_item_remark);
        
        View btnPlay = (View) context.find(layout, R.id.btnPlay);
        // The play button stays only when the comment has an audio path. Playback is delegated to
        // the form, using a URL built by Globals.
        if ( Ext.isNotNullOrEmpty(obj.AudioFilePath)) {
            btnPlay.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    context.playAudio(Globals.toAudioUrl( obj.AudioFilePath));
                }
            });
        } else {
            btnPlay.setVisibility(View.GONE);
        }
        
        return layout;
    }
    
    public static TextView createLinkSubject(TaskEventInfo obj, OnClickListener click,Activity context) {
        TextView subject = createTextView( obj.Subject,context);
        // Event links are always tomato colored. The tag is a new TaskWorkInfo with the MyTask
        // object type, a fixed type name and the event's id, so the tag type matches that of work
        // links.
        subject.setTextColor(context.getResources().getColor(R.color.tomato));
        subject.setBackgroundResource(R.drawable.xml_row_bg);
        TaskWorkInfo tag = new TaskWorkInfo();
        tag.ObjectType = BusinessType.MyTask;
        tag.ObjectTypeName = "任务详情";
        tag.TypeID = obj.TypeID;
        subject.setTag(tag);
        if (click != null) {
            subject.setOnClickListener(click);
        }
        return subject;
    }
    
    public static TextView createLinkSubject(TaskWorkInfo obj, OnClickListener click,Activity context) {
        TextView subject = createTextView( obj.Subject,context);
        // Only open schedule items (schedule type with State 0) get the tomato color. Everything
        // else gets the link color.
        int colorId = obj.ObjectType == BusinessType.Schedule
                && obj.State == 0 ? R.color.tomato : R.color.link;
        subject.setTextColor(context.getResources().getColor(colorId));
        subject.setBackgroundResource(R.drawable.xml_row_bg);
        // The tag is the work item itself, which workitemClick reads back to build the detail
        // intent.
        subject.setTag(obj);
        if (click != null) {
            subject.setOnClickListener(click);
        }
        return subject;
    }
    
    public static TextView createLinkSubject(MyTaskItem obj, OnClickListener click,Activity context) {
        // WeekDay must be a valid index into weekNames, or this throws. Example: a WeekDay whose
        // name is "X" shows as "[X]content".
        TextView subject = createTextView("[" + weekNames[obj.WeekDay] + "]"+ obj.ScheduleContent,context);
        subject.setTextColor(context.getResources().getColor(R.color.link));
        subject.setBackgroundResource(R.drawable.xml_row_bg);
        subject.setTag(obj);
        if (click != null) {
            subject.setOnClickListener(click);
        }
        return subject;
    }
    
    private static TextView createTextView( String name,Activity context) {
        TextView view = new TextView(context);
        // Layout params come from WigetHelper with weight argument 1. A null or empty name leaves
        // the text unset instead of showing "null".
        view.setLayoutParams(WigetHelper.createLinearLayoutParams(1));
        if (Ext.isNotNullOrEmpty(name)) {
            view.setText(name);
        }
        return view;
    }
    
    /**
     * setFieldView and the button setters fill these fields for a single row.
     */
    public static class ViewHolder {
        LinearLayout contentLayout;
        TextView subject;//标题
        Button addSummary;//添加月总结.图标
        LinearLayout listGoalComment;//目标评论列表
        WebView goal;//目标框
        
        ImageButton addGoalComment;//添加目标评论.图标
        Button btnScore;//考核

        LinearLayout listSummaryComment;//目总结论列表
        WebView summary;//目总结框
        ImageButton addSummaryComment;//添加总结评论.图标
        LinearLayout listCalendar;//日历记事
        LinearLayout listNotFinishTask;//未完工的活动
        LinearLayout listWork;//业务工作
        LinearLayout listFile;//附件
        LinearLayout detailList;//周行事历
        WebView saleTask;//月销售指标
    }
    
    /**
     * The click handlers hand this pair to main.mCurrentView, identifying which comment list and
     * which record a new comment belongs to.
     */
    public static class CacheRowView {
        LinearLayout view;
        MyTaskInfo data;
    }
}
