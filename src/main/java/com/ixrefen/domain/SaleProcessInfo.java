package com.ixrefen.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleProcessInfo extends DynamicObj {
    private static final long serialVersionUID = 1L;
    public String Subject;// 标题
    public int ID;//流程ID
    public int FormID;//流程中单个表单ID
    public int ScheudleType; // 日程级别
    public String Description;// 内容
    public String BeginDate;// 开始时间
    public String EndDate;// 结束时间
    public boolean AllDay;// 全天
    public String AllDayDate;// 全天日期
    public String Interunit; // 客户
    public String InterunitTypeID; // 客户ID
    /**
     * Latitude and Longitude are text here but doubles in InterunitInfo, so convert when copying
     * between them.
     */
    public String Latitude;// 纬度
    public String Longitude;//经度
    public boolean ToSchedule;
    public String NotifyTime;// 提醒时间
    public String StyleTypeID;// 事项id
    /**
     * An unset CheckStatus or SingStatus reads 0, which the note reads as the task being
     * completed.
     */
    public int CheckStatus;// 审批状态  1表示需要审批,2表示签收,4表示退回,0表示我的任务已完成
    public int SingStatus;// 签收状态  1表示需要审批,2表示签收,4表示退回,0表示我的任务已完成
    /**
     * Starts as an empty map rather than null.
     */
    public Map<Integer, List<KeyValuePair>> CrmBizEmployee = new HashMap<Integer, List<KeyValuePair>>();// 审批人/签收人/编者
    public String AdressName;// 地址
    public boolean CheckAndSign;// 审批签收任务
    public String SaleTaskState;// 任务阶段state
    public String SaleTaskID;// 客户任务TypeID
    public String SaleTaskLevel;// 任务阶段level
    public String SaleTaskLevelModifDate;// 任务阶段level变化时间	
    public String LastMoney;
}
