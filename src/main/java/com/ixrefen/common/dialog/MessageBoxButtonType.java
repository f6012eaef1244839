package com.ixrefen.common.dialog;

/**
 * MessageBox 按钮工具栏枚举
 *
 */
public enum MessageBoxButtonType {
	/**
	 * 显示确定按钮
	 */
	Ok, 
	/**
	 * 显示取消、确定按钮
	 */
	OkCancel, 
	/**
	 * 显示是、否按钮
	 */
	YesNo,
}
