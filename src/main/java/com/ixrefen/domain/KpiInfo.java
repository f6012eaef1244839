package com.ixrefen.domain;

import java.util.List;

/**
 * KPI基本信息
 *
 */
public class KpiInfo extends AnnexBase {

	private static final long serialVersionUID = 1L;
	public String TypeId;
	/**
	 * MaxScore and SumScore are doubles, so fractional scores are kept, and an unset score reads
	 * 0.0.
	 */
	public double MaxScore;// 该KPI最高得分
	public double SumScore;// 已评总分
	public String TaskTypeId;// 任务TypeId
	public String NreatorTypeId;// 创建人TypeId
	public String NreatorName;// 创建人
	public String ScorerName;// 评分人
	public String TaskCreatorTypeId;// 任务创建人TypeId
	/**
	 * TaskType, ScorePattern and ScoreInDays are ints and read 0 when unset.
	 */
	public int TaskType;// 任务类型
	public String TargetDate;// 完成时间
	public String NowRightKpiTypeID;// 分配KPI人
	public int ScorePattern;// 评分模式
	public int ScoreInDays;// 评分频率
	public boolean CheckScoreDay;// 是否保存KPI评分日志
	public boolean KpiSocreLogView;// 是否默认显示评分记录
	public List<KpiItemInfo> KpiList;// KPI List
	public String NreateTime;// 创建时间
	public String Name;// KPI名称
	public String Comment;// 点评
	public boolean IsScorer;// 是否是评分人
	public boolean HasScore;// 是否给目标人评过分
	public boolean IsCheck;
}
