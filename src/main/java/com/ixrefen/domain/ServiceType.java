/*
 * Names each service operation, from customer, schedule and goal calls through login, news,
 * workflow, sign-in, fee, sales task and service calls to the Query searches. The constants carry
 * no fields, so each one is identified only by its name or its ordinal. Inserting or reordering
 * constants shifts the ordinal of every later one, while appending at the end leaves existing
 * ordinals intact.
 */
package com.ixrefen.domain;

/**
 * 服务接口
 * 
 *
 */
public enum  ServiceType {

    /**
     * 查看某个客户的客户信息
     */
    GetInterunitDetail,
    /**
     * 得到客户列表
     */
    GetInterunitList,
    /**
     * 保存年度目标
     */
    SaveGoalKpi,
    /**
     * 获取年度目标
     */
    GetGoalKpi,
    /**
     * 获取目标数据
     */
    GetGoalSchedule,
    /**
     * 获取日程安排
     */
    GetMonthSchedule,
    /**
     * 获取周日程安排
     */
    GetWeekSchedule,
    GetInterunitInfo,
    GetAllBaseData,
    SaveBaseData,
    UserLogin,
    GetDayNews,
    NewsDetail,
    NewsGetReply,
    NewsFastSetReply,
    SaveDayNews,
    GetBbsColumn,
    GetBbsCheckAndSign,
    GetColumnNews,
    GetPersonalDeskToDo,
    SetCheckOrSign,
    GetScheduleList,
    GetScheduleDetail,
    SaveScheduleResult,
    SaveSchedule,
    GetLinkManDetail,
    AddInterunitView,
    SelectTreeInfo,
    SaveInterunit,
    SaveScheduleComplete,
    Logout,
    GetWorkFlowCheckInfo,
    GetWorkFlowNextNodeInfo,
    SaveWorkFlowCheck,
    GetContacter,
    GetLinkManList,
    SaveAddCheckOrSign,
    LoginBeforeInit,
    SaveWorkSign,
    UpdateMessageReadState,
    GetCrmMessageList,
    SaveGoal,
    GetWriteGoalBeforeInfo,
    SaveGoalSummery,
    GetPurviewInfo,
    GetScoreLog,
    GetCheckSignInOrOut,
    GetBbsOnlyColumnInfo,
    GetDefaultTaskCreator,
    SaveAddDefaultTaskCreator,
    SaveDeleteDefaultTaskCreator,
    GetEnumInfo,
    AddLinkManView,
    SaveLinkMan,
    GetCategoryList,
    GetMessageData,
    GetMessageDataDetail,
    AddSignIn,
    GetSignInList,
    AddSignInSupport,
    GetCommentList,
    GetActivityList,
    GetActivityStyleList,
    AddActivity,
    GetActivityField,
    GetFeeList,
    AddFee,
    GetFeeAddConfig,
    GetSalesTaskList,
    AddSalesTask,
    GetSalesTaskConfig,
    GetSalesTaskLevel,
    AddSalesTaskProcessNote,
    GetProcessNoteConfig,
    GetServiceList,
    AddServiceProcess,
    GetServiceProcessConfig,
    GetProductList,
    GetIndexNumber,
    SetWorkFlowNextUser,
    GetCoScheduleList,
    SaveComment,
    GetAnnexList,
    GetDataDetailRight,
    UpdateMessageTypeReadState,
    GetPersonalGroupList,
    GetEmployeeInfoList,
    MobileFullSearch,
    GetCoSalesTaskList,
    UpdateInterunitAddress,
    /**
     * QueryMyTask through QueryWorkFlow form the search group; their ordinals depend on every
     * constant above them.
     */
    QueryMyTask,
    QuerySchcedule,
    QuerySalesTask,
    QuerySalesRegister,
    QueryActivity,
    QueryFee,
    QueryPrice,
    QueryContract,
    QueryService,
    /**
     * Last constant, with no trailing comma, so one must be added here before appending another.
     */
    QueryWorkFlow


}
