package com.ixrefen.common.dialog;

import android.content.Context;

/**
 * 对话框扩展工具类
 */
public final class DialogEx {
	
	/**
	 * 创建信息提示框
	 * @param ctx  上下文
	 */
	public final static IDialog Create(Context ctx){
		// Each call returns a new MessageBox, so listeners set on one dialog never reach another.
		IDialog dialog = new MessageBox(ctx);
		return dialog;
	}
}
