/*
 * Serializable data holder for an activity record. It holds header fields, workflow, audit and
 * sign-off details, generic custom fields and related objects, with all values public and mostly
 * kept as strings.
 */
package com.ixrefen.domain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActivityInfo extends DynamicObj {
	/**
	 * Fixed serialization version for this class.
	 */
	private static final long serialVersionUID = 1L;
	// 表头
	public String ID;
	public String TypeID;
	public String OrignalTypeID; //被回复的主题
	public boolean IsDeleted;
	public boolean UseDescription;
	public String SerialNumber;
	public String Subject;
	public String Description;
	public String Status;
	public String CreatorName;
	public String CreatorTypeID;
	public String CreateDate;
	public String ModifyDate;
	public String Department;
	public String DepartmentName;
	public String FormID;
	public String StyleID;
	public String StyleName; //模板名称
	public String WFInstanceTypeId; //工作流ID（即WFTypeId）
	public String WFStatus; //业务状态ID
	public String EditorTypeID; //上次修改者的TypeID
	public String GotoNext; //是否执行下一个节点
	public String CoObjectOP;
	public String Interunit;
	public boolean EnableFlow;
	public String Auditor; // 审核人的TypeId
	public String SzCoObjectA;
	public String SzCoObjectATypeID;
	
	/**
	 * Starts as an empty map keyed by integer, so callers can put lists into it without a null
	 * check.
	 */
	public Map<Integer, List<KeyValuePair>> CrmBizEmployee = new HashMap<Integer, List<KeyValuePair>>();
	
	public boolean AllowWriter; //其他人是否可以回复主题
	public boolean AllowAgainWriter; //主题写人是否可以回复
	
	/**
	 * Unlike CrmBizEmployee and CoObject, these lists start as null until assigned.
	 */
	public List<KeyValuePair> AuditorList;
	public List<KeyValuePair> SignedList;
	public String Signed; //签收人的ID（实际应为TypeId）	
	public String CheckType; //审核类型
	public String CheckTypeName;
	public String SignType; //签收类型
	public String SignTypeName;
	public String Field1;
	public String Field2;
	public String Field3;
	public String Field4;
	public String Field5;
	public String Combox1;
	public String Combox1Name;
	public String Combox2;
	public String Combox2Name;
	public String Date1;
	public String Date2;	
	/**
	 * Numeric custom fields are held as strings, not numbers.
	 */
	public String Num1;
	public String Num2;
	public String Num3;
	public String Num4;
	public String Num5;
	
	public String Classification1;
	public String Classification1Name;
	public String Classification2;
	public String Classification2Name;
	public String Classification3;

	/**
	 * Starts as an empty list; entries can be built with the CoObjectInfo list converters.
	 */
	public List<CoObjectInfo> CoObject = new LinkedList<>();	
	
	public String CheckStatus; //审批/签收状态
	public String CheckStatusName; 
	
	public boolean AllowCheck; //是否允许审批
	public boolean AllowSign; //是否允许签收
	public boolean AllowReturn; //是否允许退回
	
	/** 数据条数 */
	public int RecordCount;
}
