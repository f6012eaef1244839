/*
 * Counts work per type; ObjectType and ObjCount are Strings, so parse them before numeric use.
 */
package com.ixrefen.domain;

/**
 * 工作模型
 * 
 *
 */
public class WorkInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;

    /**
     * 工作类型
     */
    public String ObjectType;
    /**
     * 工作类型名字
     */
    public String ObjectTypeName;
    
    /**
     * 工作数量
     */
    public String ObjCount;
    
}
