/*
 * Holds one day's schedule tally: a date plus total, finished and unfinished counts, all kept as
 * strings.
 */
package com.ixrefen.domain;

/**
 * 日程月统计模型
 * 
 *
 */
public class ScheduleMonthInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;

    /**
     * 时间
     */
    public String DayDate;
    /**
     * 总数
     */
    public String Total;
    /**
     * 完成 
     */
    public String Finish;
    /**
     * 未完成
     */
    public String NotFinish;
    
 
}
