package com.ixrefen.common;

/**
 * Exact double arithmetic; same as ExtNumber.add/multiply.
 */
public final class DoubleHelper {

	private DoubleHelper() {
	}

	public static double add(double a, double b) {
		return ExtNumber.add(a, b);
	}

	public static double mul(double a, double b) {
		return ExtNumber.multiply(a, b);
	}
}
