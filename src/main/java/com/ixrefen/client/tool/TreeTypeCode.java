/*
 * DEPARTMENT maps to string code "1"; no other constants exist.
 */
package com.ixrefen.client.tool;

// 常用的Tree类型编码
public final class TreeTypeCode
{
	public static final String DEPARTMENT = "1";
}
