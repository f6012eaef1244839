/*
 * Holds one static null test. Instances cannot be created.
 */
package com.ixrefen.common;

/**
 * Object helpers.
 */
public final class ExtObj {

	private ExtObj() {
	}

	public static boolean isNotNull(Object obj) {
		return obj != null;
	}
}
