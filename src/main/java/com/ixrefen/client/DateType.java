/*
 * Provides week and month date-type keys and a helper that pairs each key with its display name,
 * week first, in a new list on each call.
 */
package com.ixrefen.client;

import com.ixrefen.domain.IdNamePair;

import java.util.LinkedList;
import java.util.List;

/**
 * 日期类型
 */
public final class DateType {

	/**
	 * 周
	 */
	public static final String WEEK = "WEEK";
	/**
	 * 月
	 */
	public static final String MONTH = "MONTH";
	
	/**
	 * 取得周跟月对应的集合
	 */
	public static List<IdNamePair> getMonthWeek(){
		List<IdNamePair> types = new LinkedList<IdNamePair>();
		types.add(new IdNamePair(WEEK, "周"));
		types.add(new IdNamePair(MONTH, "月"));
		return types;
	}
}
