/*
 * Holds one pending item: subject, creator, object type and ID, and the delegation type as both a
 * number and a display name.
 */
package com.ixrefen.domain;

/**
 * 待办事宜模型
 *
 */
public class TaskEventInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;

    /**
     * 标题
     */
    public String Subject;

    /**
     * 创建者
     */
    public String CreatorName;

    /**
     * 模型类型
     */
    public int ObjectType;

    /**
     * 委托类型
     */
    public int DelegationType;


    /**
     * 委托类型名称
     */
    public String DelegationTypeName;

    /**
     * 模型ID
     */
    public String TypeID;

}
