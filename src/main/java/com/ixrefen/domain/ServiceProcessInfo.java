/*
 * Carries the fields for recording a service process step: subject, service type, quality and
 * status, time span or all-day date, executor, description, price, result, response date and
 * sign-in address. ToSchedule holds the choice to arrange it as a schedule task, and ScheudleType
 * holds the tracking type. Latitude and Longitude are Strings here, unlike the double coordinates
 * in the schedule models, so they must be parsed before any distance math.
 */
package com.ixrefen.domain;

/**
 * 服务信息
 * 
 *
 */
public class ServiceProcessInfo extends DynamicObj {

    private static final long serialVersionUID = 1L;
    /**
     * 主题
     */
    public String Subject;
    /**
     * 服务类型
     */
    public String ServiceTypeID;
    /**
     * 服务质量
     */
    public String ServiceQuality;
    /**
     * 服务状态
     */
    public String ServiceStatus;
    /**
     * 客户类型
     */
    public String TypeID;
    /**
     * 自定义字段1
     */
    public String Classification1;
    /**
     * 服务工单状态名称
     */
    public String StatusName;
    /**
     * 服务质量名称
     */
    public String QualityName;
    /**
     * 开始时间
     */
    public String BeginDate;
    /**
     * 结束时间
     */
    public String EndDate;
    /**
     * 执行人
     */
    public String ServiceEmployeeTypeID;
    /**
     * 执行人名称
     */
    public String ServiceEmployeeName;
    /**
     * 创建日期
     */
    public String CreateDate;

    /**
     * 服务调度
     */
    public String ScheduleZXR;

    /**
     * Primitive int, so an unset ID reads 0 and cannot be told apart from an explicit 0.
     */
    public int ID;
    /**
     * 是否全天
     */
    public boolean AllDay;
    /**
     * 创建人
     */
    public String CreatorTypeID;
    /**
     * 描述
     */
    public String Description;
    /**
     * 价格
     */
    public String ServicePrice;
    /**
     * 服务类型名称
     */
    public String FeeTypeName;
    /**
     * 签到地址
     */
    public String AdressName;
    /**
     * 全天开始日期
     */
    public String AllDayDate;
    /**
     * 服务跟踪类型
     */
    public int ScheudleType;
    /**
     * 处理结果
     */
    public String ServiceResult;
    /**
     * 安排为日程任务
     */
    public boolean ToSchedule;
    /**
     * 响应日期
     */
    public String ResponseDate;

    /**
     * 经度
     */
    public String Longitude;
    /**
     * 纬度
     */
    public String Latitude;
}
