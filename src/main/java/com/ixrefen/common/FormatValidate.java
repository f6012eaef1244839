/*
 * Static format checks for strings: integers, decimals, a Unicode character range, website URLs,
 * e-mail addresses, mobile and phone numbers, IP addresses and file names. The patterns compile
 * once into static fields, and isIpAddress alone hands its input to NetworkHelper.
 */
package com.ixrefen.common;

import com.ixrefen.common.sys.NetworkHelper;

import java.util.regex.Pattern;

/**
 * Static checks built on precompiled patterns. Each one except isContainChineseChar uses
 * matches(), so the whole input must fit the pattern. A null input throws rather than returning false.
 */
public final class FormatValidate {
	private final static Pattern _regNumber = Pattern.compile("^-?[0-9]+$", Pattern.CASE_INSENSITIVE);
	/**
	 * Both [0-9]+ runs need a digit, so at least two digits are required: "12" and "1.5" match,
	 * but "5" does not.
	 */
	private final static Pattern _regDecimal = Pattern.compile("^-?[0-9]+[.]?[0-9]+$", Pattern.CASE_INSENSITIVE);
	private final static Pattern _regCHZN = Pattern.compile("[\u0391-\uFFE5]", Pattern.CASE_INSENSITIVE);
	private final static Pattern _regUrl = Pattern.compile("^((http|https|ftp):\\/\\/){0,1}(\\w+\\.){1,3}(com|cn|net|gov|org|info|biz|hk){1,1}(\\.cn)?(\\/)?\\w*", Pattern.CASE_INSENSITIVE);
	private final static Pattern _regEmail = Pattern.compile("^\\S+@\\S+$", Pattern.CASE_INSENSITIVE);
	private final static Pattern _regMobileNo = Pattern.compile("^(\\d{2,6}-?)?\\d{4,11}$", Pattern.CASE_INSENSITIVE);
	private final static Pattern _regPhoneNo = Pattern.compile("^((0*\\d{2,3}-?)|\\(0*\\d{2,3}\\)-?)*\\d{4,9}(-*\\d{1,6})*$", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches names of 1 to 255 characters that contain none of / \ : * ? < > | or a double quote.
	 * isFileName("a.txt") is true, while "a:b" and "" are false.
	 */
	private final static Pattern _regInvalidFileName = Pattern.compile("[^/\\\\:\\*\\?\\<\\>\\|\"]{1,255}", Pattern.CASE_INSENSITIVE);

	public static boolean isNumber(String inputData) {
		return _regNumber.matcher(inputData).matches();
	}

	public static boolean isDecimal(String inputData) {
		return _regDecimal.matcher(inputData).matches();
	}

	public static boolean isContainChineseChar(String inputData) {
		return _regCHZN.matcher(inputData).find();
	}

	public static boolean isWebsiteUrl(String inputData) {
		return _regUrl.matcher(inputData).matches();
	}

	public static boolean isEmailAddress(String inputData) {
		return _regEmail.matcher(inputData).matches();
	}

	public static boolean isMobileNo(String inputData) {
		return _regMobileNo.matcher(inputData).matches();
	}

	public static boolean isPhoneNo(String inputData) {
		return _regPhoneNo.matcher(inputData).matches();
	}

	public static boolean isIpAddress(String inputData) {
		return NetworkHelper.detectIpAddressFormat(inputData);
	}

	public static boolean isFileName(String inputData) {
		return _regInvalidFileName.matcher(inputData).matches();
	}
}
