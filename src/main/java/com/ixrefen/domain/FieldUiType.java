/*
 * Integer codes for field editor controls. The values are neither contiguous nor in declaration
 * order, and as interface constants they are inlined into compiled callers, so changing one means
 * rebuilding every user.
 */
package com.ixrefen.domain;

public interface FieldUiType
{
	/**
	 * Codes start at 1; no control here is assigned 0.
	 */
	int ShortTextbox = 1;
	int LongTextbox = 2;
	/**
	 * 下拉框
	 */
	int DropDownList = 3;
	int Radiobox = 4;
	int Checkbox = 5;

	/**
	 * Declared before NumberTextbox although its value is higher; the order here carries no
	 * meaning.
	 */
	int DatetimeTextbox = 8;
	int NumberTextbox = 7;
	/**
	 * 公司选择
	 */
	int InterunitSelectBox = 9;
	/**
	 * 员工选择
	 */
	int EmployeeSelectBox = 10;
	/**
	 * 产品选择
	 */
	int ProductSelectBox = 11;

	/**
	 * No code 12 is defined here; 13 follows 11.
	 */
	int TreeSelectBox = 13;
	/**
	 * 联系人选择列表
	 */
	int LinkmanSelectBox = 20;
	/**
	 * 部门选择
	 */
	int DepartmentSelectBox = 21;

	int MyTaskSelectBox = 35;
	/**
	 * 任务选择
	 */
	int ScheduleSelectBox = 36;
	/**
	 * 销售任务选择
	 */
	int SalesTaskSelectBox = 37;
	/**
	 * 销售登记
	 */
	int SalesRegisterSelectBox = 38;
	int ActivitySelectBox = 39;
	int FeeSelectBox = 40;
	/**
	 * 营销方案
	 */
	int ContractSelectBox = 41;
	int PriceSelectBox = 42;
	int ServiceSelectBox = 43;
	int WorkFlowSelectBox = 44;

	/**
	 * 电子邮件
	 */
	int Email = 45;
	/**
	 * 密码
	 */
	int Password = 46;
	
	/**
	 * 联系人关联对象
	 */
	int FieldType_LinkManList = 51;
	
	int FieldType_DepartmentList = 53;
	
	int FieldType_ProductList = 54;
	/**
	 * 地址
	 */
	int FieldType_Address = 10001;
	
	/**
	 * 公司选择框
	 */
	int FieldType_InterunitList = 50;
	
	
	/**
	 * 员工选择框
	 */
	int EmployeeCoBox = 52 ;
	
	/**********************手机
	 * 态*************************/
	/**
	 * 备注类型
	 */
	int RemarkTextbox = 30;
	/**
	 * 短文本
	 */
	int SmallText = 31;
	
	/**
	 * 当前用户（仅仅有新增和编辑功能时，都获取当前用户）
	 */
	int CurrentUser = 32;
	/**
	 * 手机
	 */
	int MobildPhone = 33;
	/**
	 * 图片选择
	 */
	int PictureSelectBox = 34;

}
