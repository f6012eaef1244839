package com.ixrefen.domain;

import java.util.List;

/**
* 个人任务日程
*/
public class MyTaskItem extends AnnexBase {

    private static final long serialVersionUID = 1L;
    public int WeekDay;//第几天
    public String ScheduleBeginDate;//开始时间
    public String  ScheduleEndDate;//结束时间
    public String ScheduleContent;//任务内容
    public String ScheduleCoInterunit;//关联单位
    public String ScheduleReceiver;//执行人  9000=销售
    public String ScheduleTypeID; //日程标识ID
    /**
     * ReceiverList and CoInterunitList hold plain pairs. KeyValuePair.toEmployeeList and
     * toInterunitList turn them into the types used by the Item lists.
     */
    public List<KeyValuePair> ReceiverList;//执行人  9000=销售
    public List<KeyValuePair> CoInterunitList;
    public List<EmployeeInfo> ItemCoReceiverList;//关联人员
    public List<InterunitInfo> ItemCoInterunitList;//关联单位


}
