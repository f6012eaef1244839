/*
 * Models a scheduled task with the same core fields as the shared schedule model: subject,
 * content, time span, creator, sign-in place and coordinates, linked customers, contacts and
 * notified employees, plus result and comment lists.
 */
package com.ixrefen.domain;

import java.util.List;

/**
 * 任务安排模型
 * 
 *
 */
public class ScheduleInfo extends AnnexBase {

	private static final long serialVersionUID = 1L;
    /**
	 * 内容
	 */
	public String Content;
	/**
	 * 主题
	 */
	public String Subject;
	/**
	 * 开始时间
	 */
	public String BeginDate;
	/**
	 * 结束时间
	 */
	public String EndDate;
	/**
	 * 创建人
	 */
	public String CreatorName;
	/**
	 * 创建人ID
	 */
	public String CreatorTypeID;
	/**
	 * 创建日期
	 */
	public String CreateDate;
	/**
	 * 签到地址
	 */
	public String AdressName;
	/**
	 * 客户信息
	 */
	public List<InterunitInfo> InterunitList;
	/**
	 * 纬度
	 */
	public double Latitude;

	/**
	 * 经度
	 */
	public double Longitude;
	/**
	 * 是否提醒
	 */
	public boolean IsRemind;
	/**
	 * 联系人信息
	 */
	public List<LinkManInfo> LinkManList;
	/**
	 * 知会人信息
	 */
	public List<EmployeeInfo> KnownList;
	/**
	 * 类型
	 */
	public String ScheduleStyle;

    /**
     * 任务显示简单模式
     */
    public boolean IsSimpleModel;

    /**
     * 提醒信息模型
     */
	public RemindInfo RemindMessageInfo;

    /**
     * 创建人的头像
     */
    public String HeadPicture;
    /**
     * 列表简略内容
     */
    public String SimpleContent;

    /**
     * 简略模式下，如果页面显示了多条，此处记录了是第几位。
     */
    public int Index;

	/**
	 * An int here, unlike the boolean Status on the shared schedule model, so it can hold more
	 * than two states; unset, it reads 0.
	 */
	public int Status;


    public String TypeId;
    /**
     * 日程结果
     */
    public List<CommentInfo> ResultList;

    /**
     * Kept apart from ResultList; both start null.
     */
    public List<CommentInfo> CommentList;

	
	
}
