package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 考勤签到类型, sent with SaveWorkSign. The location travels in Ext.TOKEN, not here.
 */
public class SignType extends EntityBase {
	private static final long serialVersionUID = 1L;

	/**
	 * 0 下班签退, 1 上班签到, 2 第二次下班签退, 3 第二次上班签到
	 */
	public int SignType;

	public void setSignType(int signType) {
		this.SignType = signType;
	}
}
