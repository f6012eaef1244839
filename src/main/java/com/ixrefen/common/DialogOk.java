package com.ixrefen.common;

/**
 * 对话框确认
 */
public interface DialogOk {
	/**
	 * 点击确定后执行
	 */
	void excute();
}
