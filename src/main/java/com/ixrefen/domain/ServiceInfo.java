/*
 * Describes one service record for list display: customer, registrar, department, handler, types,
 * content, state, and the service type and work order names. Apart from the int RecordCount, which
 * defaults to 0, each value is a String that stays null until filled.
 */
package com.ixrefen.domain;

/**
 * 服务信息
 * 
 *
 */
public class ServiceInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;
    /**
     * 客户
     */
    public String InterunitName;
    /**
     * 客户ID
     */
    public String InterunitTypeID;
    /**
     * 时间
     */
    public String CreateDate;
    /**
    * 服务名称
    */
    public String Subject;
    /**
     * 登记人名称
     */
    public String CreatorName;
    /**
     * 登记人
     */
    public String CreatorTypeID;
    /**
     * 部门名称
     */
    public String DepartmentName;
    /**
     * 部门
     */
    public String Department;
    /**
     * 处理人名称
     */
    public String ExcutorName;
    /**
     * 处理人
     */
    public String ExcutorTypeID;
    /**
     * 客户类型
     */
    public String TypeID;
    /**
     * 服务内容
     */
    public String Style;
    /**
     * 客户分类
     */
    public String StyleName;
    /**
     * 服务状态
     */
    public String ServiceState;
    /**
     * 行数
     */
    public int RecordCount;

    /**
     * 服务类型
     */
    public String TName;

    /**
     * 服务工单
     */
    public String UName;

}
