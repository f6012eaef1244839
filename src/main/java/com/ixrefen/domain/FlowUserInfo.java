/*
 * Participants of a workflow node for an object, with a comment and a check-or-sign mode.
 */
package com.ixrefen.domain;

import java.util.List;

public class FlowUserInfo extends AnnexBase {
	private static final long serialVersionUID = 1L;

	public String NodeId;
	
	public String ObjectTypeInt;
	
	public String Comment;
	
	public String TypeId;
	
	
	/**
	 * Held as text, unlike FlowTask's int field of the same name.
	 */
	public String  CheckOrSing;//0表示审核，1表示签收
	
	public List<EmployeeInfo> EmployeeList;
}
