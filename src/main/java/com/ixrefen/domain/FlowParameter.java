/*
 * Workflow options for a form: sign, node and flow ids, flags for showing the other check and
 * writer buttons, and which outcomes (dismiss, pass, veto, all pass) apply.
 */
package com.ixrefen.domain;

public class FlowParameter  extends AnnexBase {
	private static final long serialVersionUID = 1L;

	public String SignId;
	public String NodeId;
	public String FlowID;
	
	public boolean IsShowOtherCheckBtn;
	public boolean IsShowOtherWiterBtn;
	
	
	/**
	 * 是否是最后一步.true 隐藏查看其他，查看第一个节点，只有一个执行人
	 */
	public boolean IsLastExecutor;
	/**
	 * 退回
	 */
	public boolean Dismiss;
	
	/**
	 * 通过
	 */
	public boolean Pass;
	
	/**
	 * 否决
	 */
	public boolean Veto;
	
	/**
	 * 全部通过
	 */
	public boolean AllPass;
	public String TypeId;
}
