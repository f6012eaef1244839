package com.ixrefen.domain;

/**
 * Description: 业务小类型
 */
public enum FieldBusinessType {
	/**
	 * Inserting or reordering constants changes their ordinal values, so add new ones at the end.
	 */
	BusinessType_Str_Common, //字符串普通
	BusinessType_Number_Common, //数值普通
	BusinessType_Number_Price,//单价
	BusinessType_Number_Qty,//数量
	BusinessType_Number_Total,//金额
	BusinessType_Number_Discount,//折扣
	BusinessType_Number_DiscountPrice,//折扣价
	BusinessType_Number_DiscountTotal,//折扣总额
	BusinessType_Number_TaxRate,//税率
	BusinessType_Number_TaxPrice,//含税单价
	BusinessType_Number_TaxTotal,//含税总价
	BusinessType_Number_Tax,//税额
}
