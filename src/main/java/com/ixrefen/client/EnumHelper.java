package com.ixrefen.client;

import java.util.List;

import com.ixrefen.domain.IdNamePair;

/**
 * Names of an IdNamePair list, for single-choice dialogs.
 */
public final class EnumHelper {

	private EnumHelper() {
	}

	/**
	 * 名称数组，顺序与列表一致
	 */
	public static String[] getNames(List<IdNamePair> list) {
		return IdNamePair.getNameList(list);
	}
}
