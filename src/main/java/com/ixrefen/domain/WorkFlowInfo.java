/*
 * Holds one workflow category entry: creation date, creator name, subject and type ID, all Strings
 * that stay null until set.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 工作流程分类模型
 * 
 *
 */
public class WorkFlowInfo extends EntityBase {

	private static final long serialVersionUID = 1L;

    /**
     * 新建日期
     */
    public String CreateDate;
    /**
     * 新建人名称
     */
    public String CreatorName;
    /**
     * 描述
     */
    public String Subject;

    public String TypeID;

}
