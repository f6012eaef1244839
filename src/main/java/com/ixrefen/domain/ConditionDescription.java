/*
 * One search condition: a field, its value and a match type.
 */
package com.ixrefen.domain;

public class ConditionDescription {
	public String CoTableField; //字段
	public String FieldValue; //字段值
	public int ShowType; // 搜索类型:模糊查询或匹配查询(精确)
}
