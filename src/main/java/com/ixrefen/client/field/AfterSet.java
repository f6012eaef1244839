package com.ixrefen.client.field;

/**
 * 设置值之后执行的操作
 *
 */
public interface AfterSet {
	/**
	 * 设置值之后的操作
	 * @param mapInfo 当前字段的地图信息
	 * @param data 正要设置的数据对象
	 * @return 可随意发挥的返回值
	 */
	Object excute(FieldEditorMap mapInfo,Object data);
	
}
