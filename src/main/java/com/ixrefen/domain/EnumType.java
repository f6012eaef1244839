/*
 * String codes for enum categories; as interface constants they are inlined into compiled callers.
 */
package com.ixrefen.domain;

public interface EnumType {
	
	/**
	 * 联系人信息：客户类型
	 */
	public static final String LinkmanRole = "2";  
	
	/**
	 * 任务日程类型
	 */
	public static final String ScheduleType = "1";
	
}
