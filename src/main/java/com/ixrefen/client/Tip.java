/*
 * Holds message strings for adding an article: a missing-input prompt and a column-permission
 * refusal.
 */
package com.ixrefen.client;

public final class Tip {

	public static final String AddArticle_ValidateMsg="请输入主题，栏目！",
			AddArticle_ColumnNoAddLimit="所选栏目没有新建权限，请重新选择！";
}
