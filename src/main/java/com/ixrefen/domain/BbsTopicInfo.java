/*
 * Serializable data holder for a forum topic. It holds the board, author, content, counters, lock
 * and reply settings, and related employees and objects.
 */
package com.ixrefen.domain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BbsTopicInfo extends DynamicObj {
	private static final long serialVersionUID = 1L;
	public String TypeID; //主题ID
	public String ColumnName; //板块名称
	public String ColumnTypeID; //板块ID
	public String ParentTypeID;
	public String Subject; //标题
	public String Description; //内容
	public String Status;
	public String CreatorName; //发布者名称
	public String CreatorTypeID; //发布者ID
	public String CreateDate; //发布日期
	public String CreatorIP;
	public String HeadPicture; //头像地址
	public String EmployeePicture; //用户头像
	/**
	 * Counters are ints and start at 0 on a new instance.
	 */
	public int UploadFileCount; //附件数量
	public boolean IsRead;	
	public int ClickCount; //点击量
	public int ReplayCount; //回复数量
	
	public boolean EnableReply; //默认是否可回复，对有父菜单的进行判断 （parentTypeId）
	public boolean ShowAuthor;
	public boolean Locked; //是否需要输入密码
	
	public String LockedPassword;
	public String SingState;
	public boolean IsFinish;	
	
	/**
	 * Starts as an empty map, never null on a new instance.
	 */
	public Map<Integer, List<KeyValuePair>> CrmBizEmployee = new HashMap<Integer, List<KeyValuePair>>(); 
	
	/**
	 * Starts as an empty list of related objects.
	 */
	public List<CoObjectInfo> CoObject = new LinkedList<>();
	//审核属性
	public boolean NeedAudit;
}
