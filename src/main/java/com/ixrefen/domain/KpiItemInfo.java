package com.ixrefen.domain;

public class KpiItemInfo extends AnnexBase {
	private static final long serialVersionUID = 1L;
	public String TypeId;// ItemTypeID
	public String Name;// KPI项描述
	public String Description;// 备注
	public double Score;// 分值
	public double ScoreDetail;// 详细得分
	public double ScoreTemp;// 加分扣分临时值
	public double Percentage;// 权值
	public String ScoreRemark;// 评分的备注
	public int SourceType;// 来源方式 给自己或给别人
	/**
	 * HaveScoreRight is an int, not a boolean, and it reads 0 when unset.
	 */
	public int HaveScoreRight;// 是否可以评分
}
