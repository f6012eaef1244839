package com.ixrefen.domain;

/**
 * KPI评分情况实体
 * 
 */
public class KpiLog extends AnnexBase {

	private static final long serialVersionUID = 1L;
	/**
	 * Score reads 0.0 when unset, which cannot be told from a real zero mark.
	 */
	public double Score;// 实得分
	public String Remark;// 评分备注
	public String ItemTypeId;// KPI项TypeId
	public String ItemName;// KPI项Name
	public String CreateDate;// 评分日期
	public String ScoreManName;// 评分人
}
