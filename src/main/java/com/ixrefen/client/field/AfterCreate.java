package com.ixrefen.client.field;

/**
 * 字段创建后执行的编辑
 *
 */
public interface AfterCreate {
	/**
	 * 字段创建后执行的编辑
	 * @param mapInfo 当前字段创建的Map信息
	 * @param data 创建后 EditView的值或者dat对象
	 * @return 可随意选择返回对象
	 */
	Object excute(FieldEditorMap mapInfo, Object data);
}
