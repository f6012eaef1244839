/*
 * Holds one in-progress work item: subject, creator and creator ID, object type as number and
 * name, the record ID, and State, an int work-type code read against the codes listed on it.
 */
package com.ixrefen.domain;

/**
 * 在办工作模型
 * 
 *
 */
public class TaskWorkInfo extends AnnexBase {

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
     * 创建者ID
     */
    public String CreatorTypeID;
    
    /**
     * 模型类型
     */
    public int ObjectType;
    
    /**
     * 工作类型
     * 
     * 销售任务：25；日程任务：20；工作流：1504；
     * 客户：2，联系人：15，销售机会，16
     */
    public int State;

    /**
     * 模型类型
     */
    public String ObjectTypeName;

    /**
     * 模型ID
     */
    public String TypeID;
}
