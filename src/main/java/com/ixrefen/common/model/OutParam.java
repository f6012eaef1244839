package com.ixrefen.common.model;

/**
 * 输出参数
 */
public class OutParam {

	/**
	 * 参数名
	 */
	public String Name;

	/**
	 * 参数值
	 */
	public Object Value;

}
