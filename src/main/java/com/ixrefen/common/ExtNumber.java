package com.ixrefen.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles (through BigDecimal) and number/text conversion.
 */
public final class ExtNumber {

	private ExtNumber() {
	}

	public static double add(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double subtract(double a, double b) {
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double multiply(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	/** a / b rounded half-up to scale decimals; b must not be 0 */
	public static double divide(double a, double b, int scale) {
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** Half-up rounding to scale decimals, e.g. round(2.345, 2) = 2.35 */
	public static double round(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static int toInt(String value) {
		return Integer.parseInt(value.trim());
	}

	public static String toString(int value) {
		return Integer.toString(value);
	}

	/** Without exponent: 12.5 gives "12.5", 1.0E7 gives "10000000" */
	public static String toString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		return BigDecimal.valueOf(value).toPlainString();
	}
}
