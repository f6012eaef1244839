package com.ixrefen.domain;

/**
 * 提醒时间信息 BaseInfo
 */
public class RemindInfo extends AnnexBase {

	private static final long serialVersionUID = 1L;

	/**
	 * The advance and interval values start null and are held as text, so they must be parsed to
	 * numbers before use.
	 */
	public boolean IsRemindToMobile;

	/**
	 * 提醒日期：绝对时间的提醒日期 时间格式yyyy-MM-dd hh:mm
	 */
	public String RemindDate;

	/**
	 * 选中的提醒模式
	 */
	public String UseRemindType;

	/**
	 * 相对时间的提醒时间 提前时间--天
	 */
	public String AdvanceDay;
	/**
	 * 相对时间的提醒时间 提前时间--小时
	 */
	public String AdvanceHours;
	/**
	 * 相对时间的提醒时间 提前时间--分钟
	 */
	public String AdvanceMinute;

	/**
	 * 是否系统提醒组提醒
	 */
	public boolean IsInterval;

	/**
	 * 间隔时间 分钟
	 */
	public String IntervalMinute;
}
