/*
 * Describes one fee form record: its department, auditor and signer lists, related objects,
 * creator and editor, workflow state, the Allow* permission flags, classification and amount. It
 * extends DynamicObj, so extra named values travel in DynamicPropertys alongside the fixed fields.
 */
package com.ixrefen.domain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeeInfo extends DynamicObj {
	
	private static final long serialVersionUID = 1L;

	public String ID;
	
	public String FormID;
	
	public String TypeID;
	
	public String Department;
	public String DepartmentName;
	
	/**
	 * Starts as an empty HashMap, so callers can add to it without a null check; AuditorList and
	 * SignedList below start null instead.
	 */
	public Map<Integer,List<KeyValuePair>> CrmBizEmployee = new HashMap<Integer,List<KeyValuePair>>();
	public String Auditor;
	public List<IdNamePair> AuditorList;
	public String Signed;
	public List<IdNamePair> SignedList;
	
	/**
	 * Starts as an empty LinkedList, unlike the list fields left null.
	 */
	public List<CoObjectInfo> CoObject = new LinkedList<CoObjectInfo>();
	public String SzCoObjectA;
	public String SzCoObjectATypeID;
	public String CoObjectOP;
	
	public String CreatorTypeID;
	public String CreatorName;
	public String EditorTypeID;
	public String EditorName;
	
	public String CreateDate;
	public String ModifyDate;
	
	public String EditMethod;
	public String WFInstanceTypeId;
	public String WFStatus;
	public String Status;
	
	public boolean IsOldData;

	public boolean AllowCheck;
	public boolean AllowSign;
	public boolean AllowReturn;
	public boolean AllowWriter;
	public boolean AllowAgainWriter;
	public boolean UseDescription;
    
	
	public String GotoNext;		
	
	public String SerialNumber;
	
	public String Subject;
	public String CheckType;
	public String CheckTypeName;
	public String CheckStatus;
	public String CheckStatusName;
	
	public String SignType;
	public String SignTypeName;

	public String FeeUseTypeID;
	public String FeeUseName;
	
	public String Classification1;
	public String Classification1Name;
	public String Classification2;
	public String Classification2Name;
	
	public String ActualOccurTime;
	
	public String DescriptionLen;
	
	public String Description;
	
	public String OrignalTypeID;
	
	public String StyleID;
	
	public String StyleName;
	
	public String Interunit;
	
	/**
	 * Held as text, unlike FeeItemInfo.Money, which is a double.
	 */
	public String Amount;
	
	public int RecordCount;
}
