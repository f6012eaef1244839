package com.ixrefen.common;

import android.text.TextUtils;

/**
 * String joining and string-to-number conversion.
 */
public final class StringEx {

	private StringEx() {
	}

	public static String join(String[] values, String separator) {
		return TextUtils.join(separator, values);
	}

	/**
	 * Parses value and rounds it half-up to scale decimals. ok is false (and value null) when the
	 * text is not a number.
	 */
	public static Str2NumberResult<Double> Str2Double(String value, int scale) {
		Str2NumberResult<Double> result = new Str2NumberResult<Double>();
		try {
			result.value = ExtNumber.round(Double.parseDouble(value.trim()), scale);
			result.ok = true;
		} catch (RuntimeException e) {
			result.ok = false;
		}
		return result;
	}
}
