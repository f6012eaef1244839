/*
 * Settings for a user picker: which group type to list, single or multiple selection, whether
 * groups show, the selection purpose, object type, IDs and the entries that cannot be picked.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.ArrayList;

/**
 * 请求用户选择域参数
 * 
 *
 */
public class SelectUserParam extends EntityBase {

    private static final long serialVersionUID = 1L;
    
    /**
     * 人员类型
     * None：部门、个人。 DimissionOff:离职人员Employee:人员 Departments:部门 Interunits:客户 Other
     */
    public String GroupType = "None";
    /**
     * 多选
     */
    public boolean MultiSelect;
    /**
     * 是否显示分组
     */
    public boolean ShowGroup;
    
    /**
     * Plain int with no range check; the UserOption interface defines 1, 2 and 3, and an unset
     * field stays 0.
     */
    public int UserOption;
    /**
     * 对象类型
     * 
     * 部门或者用户
     */
    public int ObjectType;
    public String TypeIds;
    /**
     * 多选用户,需要禁选的
     */
    public ArrayList<IdNamePair> MultiList;
    
    /**
     * Same as calling the constructor: GroupType is "None" and everything else holds its default.
     */
    static public SelectUserParam create() {
        return new SelectUserParam();
    }

}
