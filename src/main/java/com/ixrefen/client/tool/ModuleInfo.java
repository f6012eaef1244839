/*
 * Describes one menu entry (display name, target class name, icon resource and a numeric key) and
 * builds the full entry list. getAllModule appends entries in a fixed order. Most entries are
 * gated by a ModuleHelper check, the to-do and message entries are always added, and attendance
 * depends on Globals.CONFIG. Because of that flag, CONFIG must be set before the list is built.
 */
package com.ixrefen.client.tool;

import com.ixrefen.client.R;

import java.util.LinkedList;
import java.util.List;

public class ModuleInfo {

	public static final String TASK_CLASS_NAME = "com.ixrefen.client.ToDoList";
	public static final String DAY_CLASS_NAME = "com.ixrefen.client.ArticleDay";
	public static final String MESSAGE_CLASS_NAME = "com.ixrefen.client.MessagePage";

	public ModuleInfo() {

	}

	/**
	 * The keys used in getAllModule are 19, 16 and 41 for three entries and 0 for all others, so a
	 * key of 0 does not tell entries apart.
	 */
	public ModuleInfo(int key, String name, String className, int iconResID) {
		this.key = key;
		this.name = name;
		this.className = className;
		this.iconResID = iconResID;
	}

	public String name;
	public int key;
	public String className;
	public int iconResID;
	/**
	 * Neither constructor sets this, so it stays 0 until assigned.
	 */
	public int RecordCount;

	/**
	 * Entries come out in the order they are added. For example, with only the goal module enabled
	 * and the attendance flag off, the list is goal, to-do, then messages.
	 */
	public static List<ModuleInfo> getAllModule() {
		List<ModuleInfo> list = new LinkedList<ModuleInfo>();
		// 基础模块
		if (ModuleHelper.hasPlatform()) {// 公司新闻
			list.add(new ModuleInfo(19, "今日新文", DAY_CLASS_NAME,
					R.drawable.ic_main_day));
			list.add(new ModuleInfo(0, "公司平台",
					"com.ixrefen.client.Platform", R.drawable.ic_main_column));
		}
		if (ModuleHelper.hasGoal()) {// 目标管理
			list.add(new ModuleInfo(0, "目标绩效",
					"com.ixrefen.client.MyTaskUserList",
					R.drawable.ic_main_goal));
		}
		if (ModuleHelper.hasActivity()) {// 活动管理
			list.add(new ModuleInfo(0, "我的活动",
					"com.ixrefen.client.ActivityList",
					R.drawable.ic_main_activity));
		}
		if (ModuleHelper.hasFee()) {// 费用申报
			list.add(new ModuleInfo(0, "费用申报", "com.ixrefen.client.FeeList",
					R.drawable.ic_main_fee));
		}
		if (ModuleHelper.hasSchedule()) {// 工作日程
			list.add(new ModuleInfo(0, "日程管理",
					"com.ixrefen.client.ScheduleUserList",
					R.drawable.ic_main_calendar));
			list.add(new ModuleInfo(0, "工作签到",
					"com.ixrefen.client.AddTrace", R.drawable.ic_main_sign));
		}

		// 工作轨迹
		if (ModuleHelper.hasWorkTraceView()) {
			list.add(new ModuleInfo(0, "工作轨迹",
					"com.ixrefen.client.TracePage", R.drawable.ic_main_trace));
		}

		if (ModuleHelper.hasCustomer()) {// 客户信息
			list.add(new ModuleInfo(0, "客户管理",
					"com.ixrefen.client.InterunitList",
					R.drawable.ic_main_customer));
		}
		if (ModuleHelper.hasContacter()) {// 联系人
			list.add(new ModuleInfo(0, "联系人",
					"com.ixrefen.client.LinkmanList",
					R.drawable.ic_main_contacter));
		}
		list.add(new ModuleInfo(16, "待办工作", TASK_CLASS_NAME,
				R.drawable.ic_main_task));// 任务工作流
		// Reads Globals.CONFIG directly, so CONFIG must be non-null when the list is built.
		if (Globals.CONFIG.HasWorkLeavePlug) {// 考勤管理
			list.add(new ModuleInfo(0, "考勤管理",
					"com.ixrefen.client.Attendance", R.drawable.ic_main_check));
		}
		if (ModuleHelper.hasSale()) {// 销售跟单
			list.add(new ModuleInfo(0, "我的跟单",
					"com.ixrefen.client.SalesTaskList", R.drawable.ic_main_sale));
		}
		// 跟单分析
		if (ModuleHelper.hasSalesTaskAnalyze()) {
			list.add(new ModuleInfo(0, "销售排行榜",
					"com.ixrefen.client.RankPage", R.drawable.ic_main_rank));
		}

		if (ModuleHelper.hasService()) {// 服务管理
			list.add(new ModuleInfo(0, "我的服务",
					"com.ixrefen.client.ServiceList",
					R.drawable.ic_main_service));
		}
		list.add(new ModuleInfo(41, "消息管理", MESSAGE_CLASS_NAME,
				R.drawable.ic_main_im));
		if (ModuleHelper.hasMDWL()) {// 美迪物联
			// The className here is the module code itself rather than a fully qualified class
			// name like the other entries.
			list.add(new ModuleInfo(0, "美迪物联", ModuleHelper.PARTNER_MDWL,
					R.drawable.ic_main_partner));
		}

		return list;
	}

}
