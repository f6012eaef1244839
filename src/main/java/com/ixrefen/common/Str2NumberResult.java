/*
 * Holds a Number value of type T with an ok flag.
 */
package com.ixrefen.common;

/**
 * 字符串转换为数值结果
 */
public class Str2NumberResult<T extends Number> {
	public boolean ok;
	public T value;
}
