package com.ixrefen.client.field;

import com.ixrefen.domain.CoObjectQueryFilter;

/**
 * 用来准备查询筛选条件
 *
 */
public interface BeforeSelect {
	/**
	 * 在打开选择对象之前执行的准备
	 * @param mapInfo 当前字段的Map信息
	 * @param qFilter 当前的Filter信息
	 * @return true为正常打开检索对象，false为取消打开(在excute里面自行处理)
	 */
	boolean excute(FieldEditorMap mapInfo,CoObjectQueryFilter qFilter);
}
