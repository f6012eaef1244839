/*
 * Maps task stage ids "1", "2" and "3" to the year, quarter and month task names, either as single
 * lookups or as ordered lists for pickers.
 */
package com.ixrefen.client;

import com.ixrefen.domain.IdNamePair;

import java.util.LinkedList;
import java.util.List;

public class DateStageType {
	/**
	 * 年任务
	 */
	public static final String YearName = "年任务";
	public static final String Year = "1";
	/**
	 * 季度
	 */
	public static final String QuarterName = "季任务";
	public static final String Quarter = "2";
	/**
	 * 月任务
	 */
	public static final String MonthName = "月任务";
	public static final String Month = "3";

	/**
	 * Id转换成名字 1=年任务 2=季任务 3=月任务
	 */
	public static String toName(String value) {
		// Any other value, including an empty string, yields ""; a null value throws, because
		// equals is called on it.
		return value.equals(Year) ? YearName : value.equals(Quarter) ? QuarterName
				: value.equals(Month) ? MonthName : "";
	}

	/**
	 * 取得所有阶段的Id与名称
	 */
	public static List<IdNamePair> getAll() {
		// Builds a new list on each call, ordered year, quarter, month, matching the order of
		// getAllName.
		List<IdNamePair> result = new LinkedList<IdNamePair>();
		result.add(new IdNamePair(Year, YearName));
		result.add(new IdNamePair(Quarter, QuarterName));
		result.add(new IdNamePair(Month, MonthName));
		return result;
	}

	/**
	 * 取得所有阶段名称
	 */
	public static String[] getAllName() {
		String[] result = new String[] { YearName, QuarterName, MonthName };
		return result;
	}
}
