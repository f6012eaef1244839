package com.ixrefen.common;

/**
 * Text/number conversion.
 */
public final class Convert {

	private Convert() {
	}

	public static double toDouble(String value) {
		return Double.parseDouble(value.trim());
	}

	public static String toString(int value) {
		return ExtNumber.toString(value);
	}
}
