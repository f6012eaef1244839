package com.ixrefen.common;

import java.util.List;

/**
 * List helpers.
 */
public final class ExtList {

	private ExtList() {
	}

	/** The first element, or null for a null or empty list */
	public static <T> T firstEntity(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
