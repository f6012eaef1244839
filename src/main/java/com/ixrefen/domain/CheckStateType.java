/*
 * Check states as string codes, from "0" (not submitted) to "4" (failed in history).
 */
package com.ixrefen.domain;

public interface CheckStateType {
	public static final String CheckBefore = "0"; //未提交
	public static final String Checking = "1"; //已提交(审核中)
	public static final String CheckPass = "2"; //已通过
	public static final String CheckFailure = "3"; //未通过
	public static final String CheckFailureHistrory = "4"; //历史未通过
}
