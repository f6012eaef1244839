/*
 * Lists string tags as interface constants, which are implicitly public, static and final, so
 * callers read them without an instance.
 */
package com.ixrefen.domain;

public interface PersonalGroupType {
	public String None = "None";
	public String Task = "Task";
	public String Email = "Email";
	public String Message = "Message";
	public String Schedule = "Schedule";
	public String Activity = "Activity";
	public String Service = "Service";

	// 审批类
	public String OrderingCheck = "OrderingCheck";
	public String OrderingSign = "OrderingSign";

	/**
	 * Most approval kinds come in Check/Sign pairs whose values equal their names. Compare these
	 * tags as strings with equals.
	 */
	public String ContractCheck = "ContractCheck";
	public String ContractSign = "ContractSign";

	public String PriceCheck = "PriceCheck";
	public String PriceSign = "PriceSign";
	
	public String WorkLeaveSign = "WorkLeaveSign";
	public String WorkLeaveCheck = "WorkLeaveCheck";
	
	public String CarUseApplyCheck="CarUseApplyCheck";
	public String CarUseApplySign = "CarUseApplySign";
	
	public String CarMaintainCheck = "CarMaintainCheck";
	public String CarMaintainSign = "CarMaintainSign";
	
	public String ReturnGoodsCheck="ReturnGoodsCheck";
	public String ReturnGoodsSign = "ReturnGoodsSign";
	
	
	public String SalesTargetCheck ="SalesTargetCheck";
	public String SalesTargetSign="SalesTargetSign";
	
	public String SalesTaskRecordCheck ="SalesTaskRecordCheck";
	public String SalesTaskRecordSign="SalesTaskRecordSign";
	
	public String GatherContractCheck ="GatherContractCheck";
	/**
	 * Gather stands alone next to GatherContractCheck and does not form a Sign pair.
	 */
	public String Gather ="Gather";

	public String OfficeInCheck = "OfficeInCheck";
	public String OfficeInSign = "OfficeInSign";

	public String OfficeOutCheck = "OfficeOutCheck";
	public String OfficeOutSign = "OfficeOutSign";

	public String FeeCheck = "FeeCheck";
	public String FeeSign = "FeeSign";
	
	public String BudgetCheck ="BudgetCheck";
	public String BudgetSign = "BudgetSign";

	/**
	 * ActivitySign has no Check counterpart.
	 */
	public String ActivitySign = "ActivitySign";

	/**
	 * This is the only constant whose value differs from its name: it holds SalesTaskList, so code
	 * that matches stored text must use the value.
	 */
	public String SaleTask = "SalesTaskList";
}
