/*
 * Holds one to-do item: subject, content, creator and avatar, the object's type, short name, name
 * and ID, dates, the signer and notified lists, and a rights object. IsWorkFlow and IsAudit mark
 * which task list the item belongs to.
 */
package com.ixrefen.domain;

import java.util.List;

/**
 * 待办事宜模型
 * 
 *
 */
public class ToDoInfo extends AnnexBase {

    private static final long serialVersionUID = 1L; 
    /**
     * 主题
     */
    public String Subject;
    
    /**
     * Display name kept apart from ObjectName; null until set.
     */
    public String ObjectDisplayName;

    /**
     * 内容
     */
    public String Comment;
    
    /**
     * 创建者
     */
    public String CreatorName;
    
    /**
     * 创建者ID
     */
    public String CreatorTypeID;
    
    /**
     * 创建者头像
     */
    public String HeadPicture;
    
    /**
     * 模型类型，向服务器请求数据使用的唯一标识
     */
    public String ObjectShortName;

    /**
     * 模型名称
     */
    public String ObjectName;
    

    /**
     * 类型ID
     */
    public String TypeID;
    
    /**
     * 最后修改时间
     */
    public String LastModifyDate;

    /**
     * 创建时间
     */
    public String CreateDate;

    /**
     * 模型类型
     */
    public int ObjectType;
    /**
     * true 审批任务列表
     */
    public boolean IsWorkFlow;

    /**
     * true 审阅任务列表
     */
    public boolean IsAudit;

	/**
	 * 审批人列表
	 */
	public List<EmployeeInfo> SignerList;

	/**
	 * 知会人列表
	 */
	public List<EmployeeInfo> EmployeeList;

    /**
     * 权限列表
     */
    public RightInfo RightObj;


    /**
     * 内容
     */
    public String Name;

}
