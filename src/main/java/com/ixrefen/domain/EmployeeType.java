package com.ixrefen.domain;

/**
 * Role codes for employees on a business record; 0 means no role.
 */
public interface EmployeeType {
	
	int Null = 0;
	
	/**
	 * 审核
	 */
	int Auditor = 1;
	
	/**
	 * 签收
	 */
	int Signer = 2;
	
	/**
	 * 销售协作
	 */
	int SalesTaskAssist = 3;
	
	/**
	 * 抄送
	 */
	int CopyTo = 4;
	
	/**
	 * 执行
	 */
	int Executor = 5;
	
	/**
	 * 服务协作
	 */
	int ServiceAssist = 6;
	
	/**
	 * 服务通知人员
	 */
	int NotifyPerson = 7;
}
