/*
 * Submission of one workflow action on a business object: flow and node ids, the action codes, a
 * remark, the chosen next employees and the last modification date.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

public class FlowTask extends EntityBase {
    private static final long serialVersionUID = 1L;
    public String TypeId;
    public int CrmBizObjectType;
    public String CoObjectID;
    public String FlowId;
    public String NodeId;
    public String NextNodeId;
    public String Remark;
    
    public int AuditAction;
    
    public int CheckOrSing;
    
    /**
     * 1:进行签收，2:进行审核
     */
    public int CheckOrSingActionType;
    /**
     * Held as text, whereas FlowNextUser.IsHandNext is a boolean.
     */
    public String IsHand;
    
    /**
     * 用于客户端新增修改传值。审核或签收后。
     */
    public String SignId;
    
    /**
     * 编辑不需要传此值
     */
    public String Style;
    
    
    public List<EmployeeInfo> NextEmployees;
    
    public boolean IsFeeCheck;
    
    public String LastModifyDate;
}
