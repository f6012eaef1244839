package com.ixrefen.domain;

/**
 * DefaultName: FileItemShowType
 * Description: 文件项目显示类型
 */
public enum FileItemShowType {
	/**
	 * Only image and text item types exist.
	 */
	ITEM_TYPE_IMAGE,
	ITEM_TYPE_TEXT
}
