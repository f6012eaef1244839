package com.ixrefen.common.dialog;

/**
 * MessageBox 消息框类型枚举
 * 
 */
public enum MessageBoxType {
	/**
	 * 信息
	 */
	Information, 
	/**
	 * 警告
	 */
	Warning, 
	/**
	 * 错误
	 */
	Error, 
	/**
	 * 提问
	 */
	Question,
	/**
	 * 确定
	 */
	Ok,
}
