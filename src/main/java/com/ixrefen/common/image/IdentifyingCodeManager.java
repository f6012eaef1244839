/*
 * Lazily created singleton that issues random verification codes and remembers each one with an
 * expiry time in a synchronized Hashtable. getAvailableCode builds a code from Ext.CHAR_MAP, draws
 * again on collision, then registers it through addCode. validateCodeAvailability accepts a code
 * only while it is present and not expired. Entries leave the map only through removeCode.
 */
package com.ixrefen.common.image;

import com.ixrefen.common.Ext;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

/**
 * 验证码管理器
 *
 */
public final class IdentifyingCodeManager {
	
	private IdentifyingCodeManager(){};
	
	private static Object _objLock = new Object();
	private static IdentifyingCodeManager _instance;
	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * null check is repeated inside it.
	 */
	public static IdentifyingCodeManager getInstance()
	{
		if(_instance == null)
		{
			synchronized (_objLock) {
				if(_instance == null)
				{
					_instance = new IdentifyingCodeManager();
				}
			}
		}
		return _instance;
	}
	
	/**
	 * 验证码长度
	 */
	public int codeLength = 4;
	/**
	 * 验证码过期时间（分钟）
	 */
	public int expiresDate = 5;
	/**
	 * 代码集合
	 */
	private Hashtable<String, IdentifyingCode> _codeMaps = new Hashtable<String, IdentifyingCode>();

	/**
	 * 获取可用代码
	 * @return
	 */
	public String getAvailableCode(){
		String code = null;
		// codeLength is read on each call, so changing it affects only codes issued afterwards.
		char[] chars = new char[this.codeLength];
		Random rnd = new SecureRandom();
		int len = this.codeLength;
		for(int i = 0; i < len; i++){
			chars[i] = Ext.CHAR_MAP[Math.abs(rnd.nextInt(Ext.CHAR_MAP.length))];
		}
		code = new String(chars);
		if(this._codeMaps.containsKey(code))
		{
			// On a collision the method recurses for a fresh code, and that inner call does the
			// registration.
			code = this.getAvailableCode();
		}
		else{
			this.addCode(code);
		}
		return code;
	}
	
	/**
	 * 添加一个验证码
	 * @param code
	 */
	public void addCode(String code){
		if(!Ext.isNullOrEmpty(code))
		{
			code = code.trim();
			IdentifyingCode identifyingCode = new IdentifyingCode(code);
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			// Expiry is now plus expiresDate minutes; issued at 10:00 with the default 5, the code
			// is valid until 10:05.
			cal.add(Calendar.MINUTE, this.expiresDate);
			identifyingCode.overdueTime = cal.getTime();
			this._codeMaps.put(code, identifyingCode);
		}
	}
	
	/**
	 * 移除一个验证码
	 * @param code
	 */
	public void removeCode(String code){
		if(!Ext.isNullOrEmpty(code)){
			code = code.trim();
			if(this._codeMaps.containsKey(code))
			{
				this._codeMaps.remove(code);
			}
		}
	}
	
	/**
	 * 验证码有效性检查
	 * @param code
	 * @return
	 */
	public boolean validateCodeAvailability(String code){
		if(!Ext.isNullOrEmpty(code)){
			code = code.trim();
			if(this._codeMaps.containsKey(code))
			{
				IdentifyingCode identifyingCode =  this._codeMaps.get(code);
				Date now = new Date(System.currentTimeMillis());
				// Expired entries stay in the map, so they still count as collisions in
				// getAvailableCode.
				return identifyingCode.overdueTime.after(now);
			}
		}
		return false;
	}
}
