/*
 * Reports whether a feature module is enabled by checking whether a fixed code string appears in
 * the shared MODULES list. Each has* method passes one code to hasLimit, which returns false for
 * an empty code or for a null or empty list. Every check is therefore false until MODULES is
 * filled. The codes are public and non-final, so reassigning one changes what its check looks for.
 */
package com.ixrefen.client.tool;

import com.ixrefen.common.Ext;

import java.util.LinkedList;
import java.util.List;

public final class ModuleHelper {

	/**
	 * Filled from outside this class. Lookups are exact, case-sensitive string matches, and
	 * duplicate entries do not change any result.
	 */
	public static List<String> MODULES = new LinkedList<String>();

	/**
	 * Each code must equal a MODULES entry character for character; for example, hasSchedule looks
	 * for RC_Moudle.
	 */
	public static String SCHEDULE = "RC_Moudle";// 工作日程
	public static String GOAL = "MB_Moudle";// 目标管理
	public static String CUSTOMER = "KH_Moudle";// 客户管理
	public static String CONTACTER = "Contacter";// 联系人管理
	public static String SALE = "XS_Moudle";// 我的跟单
	public static String SERVICE = "FW_Moudle";// 我的服务
	public static String ACTIVITY = "HD_Moudle";// 我的活动
	public static String FEE = "FY_Moudle";// 费用申报
	public static String CONTRACT = "HT_Moudle";// 合同管理
	public static String PRICE = "BJ_Moudle";// 产品报价权限
	public static String WORKFLOW = "GZL_Moudle";// 审批流程
	public static String REPORT = "ZDYBB_Moudle";// 报表分析
	public static String PLATFORM = "GSPT_Moudle";// 新闻平台
	public static String OA = "CLHYSBGYP_Moudle";// 签到主页
	public static String SalesTaskAnalyze = "SalesTaskAnalyze";// 跟单分析统计
	public static String PARTNER_MDWL = "MDWL";// 合作伙伴-美迪物联
	public static String WORK_TRACE_VIEW = "WorkTraceView";// 工作轨迹

	/**
	 * contains scans the LinkedList from the start, so each check costs time in proportion to the
	 * list size.
	 */
	private static boolean hasLimit(String module) {// 此处可以用枚举优化
		if (!Ext.isNotNullOrEmpty(module))
			return false;
		if (!Ext.isNotNullOrEmpty(MODULES))
			return false;
		return MODULES.contains(module);
	}

	/**
	 * 工作轨迹
	 */
	public static boolean hasWorkTraceView() {
		return hasLimit(WORK_TRACE_VIEW);
	}

	/**
	 * 跟单分析统计限制
	 */
	public static boolean hasSalesTaskAnalyze() {
		return hasLimit(SalesTaskAnalyze);
	}

	/**
	 * 美迪物联
	 */
	public static boolean hasMDWL() {
		return hasLimit(PARTNER_MDWL);
	}

	/**
	 * 日程模块限制
	 */
	public static boolean hasSchedule() {
		return hasLimit(SCHEDULE);
	}

	/**
	 * 目标模块限制
	 */
	public static boolean hasGoal() {
		return hasLimit(GOAL);
	}

	/**
	 * 客户管理限制
	 */
	public static boolean hasCustomer() {
		return hasLimit(CUSTOMER);
	}

	/**
	 * 联系人管理限制
	 */
	public static boolean hasContacter() {
		return hasLimit(CONTACTER);
	}

	/**
	 * 销售跟单模块限制
	 */
	public static boolean hasSale() {
		return hasLimit(SALE);
	}

	/**
	 * 服务管理模块限制
	 */
	public static boolean hasService() {
		return hasLimit(SERVICE);
	}

	/**
	 * 活动管理模块限制
	 */
	public static boolean hasActivity() {
		return hasLimit(ACTIVITY);
	}

	/**
	 * 费用管理模块限制
	 */
	public static boolean hasFee() {
		return hasLimit(FEE);
	}

	/**
	 * 合同管理模块限制
	 */
	public static boolean hasContract() {
		return hasLimit(CONTRACT);
	}

	/**
	 * 产品报价模块限制
	 */
	public static boolean hasPrice() {
		return hasLimit(PRICE);
	}

	/**
	 * 工作流程模块限制
	 */
	public static boolean hasWorkFlow() {
		return hasLimit(WORKFLOW);
	}

	/**
	 * 报表分析模块限制
	 */
	public static boolean hasReport() {
		return hasLimit(REPORT);
	}

	/**
	 * 新闻平台限制
	 */
	public static boolean hasPlatform() {
		return hasLimit(PLATFORM);
	}

	/**
	 * 签到主页
	 */
	public static boolean hasOa() {
		return hasLimit(OA);
	}
}
