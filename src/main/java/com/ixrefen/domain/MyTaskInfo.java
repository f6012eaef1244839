/*
 * Carries a personal task: subject, content, dates, creator, editor and linked summary. It also
 * holds lists of goal, task and schedule tracking entries, comments, summaries, related employees,
 * linked clients and MyTaskItem schedule entries. The employee and client entries use the same
 * EmployeeInfo and InterunitInfo types that KeyValuePair converts by TypeId and Name.
 */
package com.ixrefen.domain;

import java.util.List;

/**
* 个人任务BaseInfo
*/
public class MyTaskInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;
    public String Subject;
    public String Content;
    public int TaskSetSchemeId;
    public String SummeryId;// 总结ID
    public String Flag;// 总结关联对象标识
    public String Summery;// 总结内容
    public String TypeId;
    public String ModifyDate;// 修改时间
    public String CreatorTypeID;
    public String CreatorName;
    public String CreateDate;// 创建时间
    public String TargetDate;// 完成时间
    public List<WorkInfo> GoalWorkList;// 目标跟踪信息
    public List<TaskWorkInfo> TaskWorkList;// 任务跟踪信息
    public List<TaskEventInfo> EventWorkList;// 日程跟踪
    public List<CommentInfo> GoalContentList;//任务评论
    public List<CommentInfo> GoalSummaryList;//工作总结
    public List<EmployeeInfo> GoalExectorList;
    public List<EmployeeInfo> GoalReceiverList;//抄送人
    public List<EmployeeInfo> GoalCheckList;
    public List<EmployeeInfo> GoalSignList;
    public List<InterunitInfo> GoalInterunitList;//目标关联客户
    public String EditorName;
    public String EditorTypeID;
    
    public List<MyTaskItem> MyTaskItemList;//个人任务日程
    public boolean EnableSaleTask;
    public boolean EnableEventTaskTitle;//对应syssetting的 EnableEventTaskTitle
    

}
