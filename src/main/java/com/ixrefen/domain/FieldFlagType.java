package com.ixrefen.domain;

public interface FieldFlagType{
	int Normal = 0;//正常
	int CantModifyEnable = 1;//不可修改，可用
	/**
	 * No code 2 is defined; 3 also has bit 1 set, so test Flag with ==, not a mask.
	 */
	int CantShowInList = 3;//列表不可见
}
