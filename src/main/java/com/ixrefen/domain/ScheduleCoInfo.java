/*
 * Describes one shared schedule entry: creator and avatar, time span, sign-in place and
 * coordinates, linked customers, contacts and notified employees, and its result and comment
 * threads. Booleans choose the display mode and kind, and Index records the entry's position when
 * several are shown. Coordinates are doubles, so an entry without a location reads 0.0 rather than
 * null.
 */
package com.ixrefen.domain;

import java.util.List;

/**
 * 共享日程实体
 * 
 *
 */
public class ScheduleCoInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;

    /**
     * 主题
     */
    public String Subject;
    /**
     * 内容
     */
    public String Content;
    /**
     * 创建人姓名
     */
    public String CreatorName;

    /**
     * 创建人头像
     */
    public String HeadPicture;

    /**
     * 创建日期
     */
    public String CreateDate;
    /**
     * 开始时间
     */
    public String BeginDate;
    /**
     * 结束时间
     */
    public String EndDate;
    /**
     * 签到地址
     */
    public String AdressName;
    /**
     * 客户信息
     */
    public List<InterunitInfo> InterunitList;
    /**
     * 联系人信息
     */
    public List<LinkManInfo> LinkManList;
    /**
     * 知会人信息
     */
    public List<EmployeeInfo> KnownList;
    /**
     * 纬度
     */
    public double Latitude;

    /**
     * 经度
     */
    public double Longitude;
    /**
     * 日程类型
     */
    public String ScheduleStyle;

    /**
     * 日程结果
     */
    public List<CommentInfo> ResultList;

    /**
     * Separate from ResultList though it has the same element type; both lists start null, so
     * check before iterating.
     */
    public List<CommentInfo> CommentList;
    /**
     * 列表简略内容
     */
    public String SimpleContent;
    /**
     * 列表简略时的创建人ID
     */
    public String CreatorTypeID;
    /**
     * 分类信息
     */
    public String TypeId;
    /**
     * 如果页面显示了多条，此处记录了是第几位。
     */
    public int Index;
    /**
     * 判断是提醒的日程，还是例行公事的日程。true true为提醒日程。false为例行公事日程。
     */
    public boolean IsRoutineWork;
    /**
     * 所有日程一律调用简略模式
     */
    public boolean IsSimpleModel;
	 /**
     * 是否提醒日程
     */
    public boolean IsRemind;
    /**
     * 日程状态
     */
    public boolean Status;

    /**
     * Null until assigned, so readers must check it before use.
     */
    public RemindInfo RemindMessageInfo;
}
