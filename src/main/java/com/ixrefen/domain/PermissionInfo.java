package com.ixrefen.domain;

/**
 * 项目权限
 */
public class PermissionInfo extends AnnexBase {

	private static final long serialVersionUID = 1L;
	/**
	 * Every flag is a primitive boolean, so one left unset reads false, the same as not allowed.
	 */
	public boolean AddActivity;// 是否可以添加活动
	public boolean AddBbs;// 是否可以添加讨论
	public boolean AddFee;// 是否可以添加费用
	public boolean AddInterunit;// 是否可以添加档案
	public boolean AddLinkMan;// 是否可以添加联系人
	public boolean AddMyTask;// 是否可以添加任务
	public boolean AddSalesTask;// 是否可以添加销售任务
	public boolean AddSchedule;// 是否可以添加日程
	public boolean AddServiceProcess;// 是否可以添加服务处理记录
	public boolean IsModifyContent;// 是否可以修改任务内容
	public boolean EditSchedule;// 是否可以编辑日程
}
