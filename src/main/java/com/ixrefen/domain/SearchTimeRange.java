/*
 * Day counts for message search ranges, with ALL carried as 0.
 */
package com.ixrefen.domain;

/**
 * 消息查询时间范围常量，单位：天
 */
public interface SearchTimeRange {
	
	public static final int ALL = 0;
	public static final int LAST_WEEK = 7;
	/**
	 * 近一个月，按30天计
	 */
	public static final int LAST_MONTH = 30;

}
