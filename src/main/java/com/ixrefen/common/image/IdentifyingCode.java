package com.ixrefen.common.image;

import java.util.Date;

/**
 * 验证码：the code IdentifyingCodeManager issued and the time after which it no longer holds.
 */
public class IdentifyingCode {

	public String code;
	/** 过期时间 */
	public Date overdueTime;

	public IdentifyingCode(String code) {
		this.code = code;
	}
}
