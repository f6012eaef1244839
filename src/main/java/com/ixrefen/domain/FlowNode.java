/*
 * One workflow history entry: the node id and name, the kind of step it was (Style), and the
 * opinion and remarks recorded there.
 */
package com.ixrefen.domain;

public class FlowNode extends AnnexBase  {
	private static final long serialVersionUID = 1L;

	
	public String AuditOrWritor;
	public String WritorMode;
	
	/**
	 * 流程历史详情区分类型:审核，签收 签收退回,签收不通过。item.Style
	 */
	public String Style;
	
	
	/**
	 * 节点编号， 一样的lineid
	 */
	public String NodeId;
	
	/**
	 * 当前节点名称
	 */
	public String NodeName;
	
	/**
	 * 审核意见
	 */
	public String Opinion;
	
	public String Remark;
	
	public String DisOpinion;


}
