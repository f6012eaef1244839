/*
 * Filter for looking up employees to notify, by keyword, object type, employee type, personal
 * group and excluded type IDs.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 根据条件获取人员列表（知会人时使用）
 * 
 *
 */
public class SelectEmployeeFilter extends EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * 关键字 
     */
    public String KeyWords;
    /**
     * -1：不分  0：个人  1：部门
     */
    public int ObjectType = -1;
    
    /**
     * Every new filter starts at 3; overwrite it when another type is wanted.
     */
    public int EmployeeType = 3;

    public String PersonalGroupID;
    /**
     * 不搜索那些类型人员
     */
    public String ExcludeTypeIDs;
}
