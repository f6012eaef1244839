package com.ixrefen.common;

import java.util.regex.Pattern;

/**
 * Input format checks; null is never valid. The e-mail and phone checks are FormatValidate's.
 */
public final class RegexHelper {
	/** Optional sign, digits, optional decimals: "5", "-1.5", "+3" */
	private static final Pattern NUMBER_SIGNED = Pattern.compile("^[+-]?[0-9]+(\\.[0-9]+)?$");

	private RegexHelper() {
	}

	public static boolean isEmail(String value) {
		return value != null && FormatValidate.isEmailAddress(value);
	}

	public static boolean isMobile(String value) {
		return value != null && FormatValidate.isMobileNo(value);
	}

	public static boolean isPhone(String value) {
		return value != null && FormatValidate.isPhoneNo(value);
	}

	public static boolean isNumberSigned(String value) {
		return value != null && NUMBER_SIGNED.matcher(value).matches();
	}
}
