package com.ixrefen.common;

/**
 * 单选确认
 */
public interface SingleChoiceOk {
	/**
	 * 处理选择项
	 * 
	 * @param which
	 *            选择项的所在位置
	 */
	void excute(int which);

}
