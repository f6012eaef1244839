package com.ixrefen.domain;

/**
 * Object type codes. The values are not contiguous: 67 to 72 and 74 to 76 are not defined here, so
 * don't loop over a numeric range.
 */
public interface BusinessType {
	/**
	 * Used as the "undefined" value, for example as the default of CoObjectQueryFilter.ObjectA.
	 */
	public static final int None = -1; //未定义 
	public static final int Fee = 0; //费用名称
	public static final int Price = 1; //价格
	public static final int Contract = 2; //合同签订
	public static final int ContractExec = 3; //合同履行
	public static final int Activity = 4; //日程
	/**
	 * ActivityRecord and ScheduleResult (56) have the same label but are separate codes, so keep
	 * them distinct.
	 */
	public static final int ActivityRecord = 5; //日程报告
	/**
	 * CoObjectInfo.toInterunitCoObjectList tags customers with this code.
	 */
	public static final int Interunit = 6; //单位(客户)
	public static final int Commodity = 7; //商机
	public static final int Project = 8; //项目
	public static final int Employee = 9; //员工
	public static final int Service = 10; //服务任务
	public static final int Form = 11; //表单
	/**
	 * CoObjectInfo.toLinkmanCoObjectList tags contacts with this code.
	 */
	public static final int Linkman = 12; //联系人
	public static final int SalesTask = 13; //销售任务
	public static final int SalesRegister = 14; //销售纪录
	public static final int Schedule = 15; //日程安排
	public static final int MyTask = 16; //我的任务
	public static final int AllCanReport = 17; //销售日报
	public static final int KPI = 18; //KPI数据
	public static final int Bbs = 19; //论坛
	public static final int Annex = 20; //附件
	public static final int Notepaper = 21; //信纸
	public static final int SMS = 22; //短信
	public static final int Email = 23; //电子邮件
	public static final int OutEmail = 24; //外部邮件
	public static final int Erp = 25; //Erp
	public static final int CallLog = 26; //来电
	public static final int Remind = 27; //提醒
	public static final int Demand = 28; // 需求
	public static final int Evolve = 29; //产品升级
	public static final int Corrival = 30; //竞争对手
	public static final int SWOTAnalyze = 31; //SWOT 分析
	public static final int WorkExperience = 32; //工作经验总结与心得
	public static final int ReturnedMoneyLog = 33; //回款
	public static final int Common = 34; //常用语
	public static final int HeadPicture = 35; //员工头像
	public static final int ProductPicture = 36; //产品图片
	public static final int ContactPicture = 37; //联系人图片
	public static final int ServiceProcess = 38; // 服务任务内容
	public static final int FeeRecord = 39; //费用报销记录
	public static final int SaleTaskRecord = 40; //销售任务记录
	public static final int ImMsg = 41; //互动交流
	public static final int CoOutEmail = 42; //协同邮箱邮件
	public static final int Meet = 43; // 会议
	public static final int MeetRoom = 44; // 会议室
	public static final int MeetRoomReserveRecord = 45; // 会议室预定记录
	public static final int OfficeProductStorageInBill = 46;//办公用品入库
	public static final int OfficeProductStorageOutBill = 47;//办公用品出库
	public static final int Car = 48;//车辆
	public static final int CarUseApplyBill = 49;//用车申请
	public static final int CarMaintainBill = 50;//维护申请
	public static final int CarYearDetectionRecord = 51;//车辆年检记录
	public static final int CarMaintainRecord = 52;//车辆维护记录
	public static final int CarUseRecord = 53;//车辆使用记录
	public static final int CarReserveRecord = 54;//预定记录
	public static final int CustomerActivity = 55;//客户动态
	public static final int ScheduleResult = 56;//日程报告
	public static final int EditorTemplate = 57;//EDM模板
	public static final int DigitalWeekTask = 58;//数字点周任务
	public static final int ContractType = 59;//合同种类
	public static final int Requirement = 60;//需求对象
	public static final int ProductProject = 61;//汇报项目
	public static final int Inspect = 62; //检查
	public static final int Inspected = 63; //被检查
	public static final int EventTask = 64;//事件任务
	public static final int ServiceRequest = 65;//服务请求
	public static final int WorkLeave = 66;//工作请假
	public static final int Gather = 73; //知识汇聚
	public static final int SignIn = 77; //签到
	public static final int TaskSummary = 78; //任务浏览
}
