package com.ixrefen.common.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog基接口
 */
public interface IDialog {

	/**
	 * 设置[是、确定]按钮
	 * @param okClick
	 */
	public void setOkClick(DialogInterface.OnClickListener okClick);
	
	/**
	 * 设置[否、取消]按钮
	 * @param cancelClick
	 */
	public void setCancelClick(DialogInterface.OnClickListener cancelClick);
	
	/**
	 * 显示信息
	 * @param msg 信息内容
	 */
	public void show(String msg);
	
	/**
	 * 显示信息
	 * @param msg 信息内容
	 * @param title 标题
	 */
	public void show(String msg, String title);
	
	/**
	 * 显示信息
	 * @param msg 信息内容
	 * @param title 标题
	 * @param msgType 消息框类型
	 */
	public void show(String msg, String title, 
			MessageBoxType msgType);
	
	/**
	 * 显示信息
	 * @param msg 信息内容
	 * @param title 标题
	 * @param msgType 消息框类型
	 * @param btnType 按钮工具栏样式
	 */
	public void show(String msg, String title, 
			MessageBoxType msgType, MessageBoxButtonType btnType);
	
	/**
	 * 显示自定义的View对话框
	 * @param view 自定义View
	 * @param title 标题
	 */
	public void show(View view, String title);
}
