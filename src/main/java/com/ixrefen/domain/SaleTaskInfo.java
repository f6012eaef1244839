/*
 * Holds one sales task as public fields: subject, creator, modifier, handler, customer,
 * department, assistants, amounts, dates and status flags, plus booleans for whether checking and
 * signing are allowed. Nearly every value, including quantities, money and flags, is a String, so
 * callers parse text before arithmetic or comparison. Only the employee map is created up front,
 * and every other reference field stays null until assigned.
 */
package com.ixrefen.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 销售任务模型
 * 
 *
 */
public class SaleTaskInfo extends DynamicObj {

    public static final long serialVersionUID = 1L;

    /**
     * 任务主题
     */
    public String Subject;
    /**
     * 发生日期
     */
    public String CreateDate;
    /**
     * 创建人姓名
     */
    public String CreatorName;
    /**
     * 创建人ID
     */
    public String CreatorTypeID;
    /**
     * 修改人姓名
     */
    public String ModifyName;
    /**
     * 修改人ID
     */
    public String ModifyTypeID;
    public String ModifyDate;

    public String Description;

    /**
     * 当前处理人姓名
     */
    public String ExcutorName;
    /**
     * 当前处理人ID
     */
    public String ExcutorTypeID;
    /**
     * 客户名称（用户客户方）
     */
    public String InterunitName;
    /**
     * 客户ID
     */
    public String InterunitTypeID;

    public String TypeID;
    public String cCoObjectA;
    public String Style;// 分类（0项目任务 1非项目任务 ）
    public String IsOK;// 成功与否
    /**
     * Compare as text, for example "1".equals(IsStop), which also gives false on a null field
     * instead of throwing.
     */
    public String IsStop;// 驳回与否(1为驳回,0和null为正常)
    public String StatusName;//进度
    public String Signed;//是否签收

    public String NotifyTime;//确认时间;
    public String AlertDate;
    public String CompleteDate;
    public String HandleDate;


    public String RecordCheckStatus;

    public String StatusBonus;


    public String StatusID;
    public String Classification1;

    public String PlanEndTime;

    /**
     * Qty and Sum hold numbers as text: "12.50" must be parsed first, and a null or empty value
     * will not parse.
     */
    public String Qty;
    public String Sum;
    public String ExceedState;


    public String VirtualSum;

    public String LastMoney;
    public String VirtualProfit;



    public String DepartmentName;
    public String Department;
    public String DepartmentRange;


    public String AssistorName;
    public String Assistor1TypeID;
    public String Assistor2TypeID;

    public String DeletedAnnexLst;
    public String AddAnnexLst;

    /**
     * Primitive int, so a task with no check record reads 0 rather than null.
     */
    public int CheckRecordID;

    public String Classification1Name;
    public String LinkManTypeID;
    public String Interunit;


    public String CoObjectOP;
    public String LatestAdjustDate;
    public String Field1;
    public String Field2;
    public String Field3;
    public String Field4;
    public String Field5;
    public String StyleName;
    public String Auditor;
    public String CoObjectATypeId;
    public boolean AllowCheck;

    public boolean AllowSign;

    /**
     * Starts as an empty HashMap, so callers can get or put without a null check; each Integer key
     * maps to a list of key-value pairs.
     */
    public Map<Integer, List<KeyValuePair>> CrmBizEmployee = new HashMap<Integer, List<KeyValuePair>>();

    public int RecordCount;

}
