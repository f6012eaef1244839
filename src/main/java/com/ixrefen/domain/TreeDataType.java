/*
 * String type IDs for tree data: department, customer and sales task.
 */
package com.ixrefen.domain;

public class TreeDataType {
	/**
	 * 部门模型类型ID
	 */
	public final static String DEPARMENT_TYPE ="1";
	/**
	 * 客户
	 */
	public final static String CUSTOMER_TYPE ="2";
	/**
	 * 销售任务
	 */
	public final static String SALE_TASK_TYPE ="26";

}
