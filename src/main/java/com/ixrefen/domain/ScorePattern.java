package com.ixrefen.domain;

/**
 * 积分获取方式
 * 积分模式
 * 
 *
 */
final public class ScorePattern {
	
	/**
	 * 合计
	 */
	public final static int TOTAL = 1;
	/**
	 * 详细
	 */
	public final static int DETAIL = 2;
	/**
	 * 分别显示
	 */
	public final static int MULTI = 3;

}
