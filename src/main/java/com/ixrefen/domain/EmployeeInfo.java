/*
 * Holds one employee entry and can join a list of them into a comma-separated id string.
 */
package com.ixrefen.domain;

import java.util.List;

public class EmployeeInfo extends AnnexBase{
	private static final long serialVersionUID = 1L;

	public String TypeId;
	
	public String Name;
	
	public String Department;
	
	public String DepartmentName;

	public String Style;
	
	/**
	 * Joins each TypeId in list order with commas, e.g. TypeIds "a" and "b" give "a,b"; an empty
	 * list gives an empty string.
	 */
	public static String getTypeIdString(List<EmployeeInfo> list)
	{
		StringBuilder sb = new StringBuilder();
		for(EmployeeInfo obj : list)
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append(obj.TypeId);
		}
		return sb.toString();
	}
}
