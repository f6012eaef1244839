package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 销售合同实体
 * 
 *
 */
public class SalesRegisterInfo extends EntityBase {
    /**
     * 日期
     */
    public String CreateDate;
    /**
     * 创建人姓名
     */
    public String CreatorName;
    /**
     * 客户名称
     */
    public String InterunitName;
    /**
     * 主题
     */
    public String Subject;
    /**
     * 合同信息
     */
    public Float Sum;
    /*
   合同编号
    */
    public String TypeId;
}
