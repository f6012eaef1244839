package com.ixrefen.common.model;

import com.ixrefen.domainbase.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作的数据命令实体类
 */
public class CommandGet {

	/**
	 * 令牌
	 */
	public Token Token = new Token();

	/**
	 * 参数集合
	 */
	public Map<String, String> Parameters = new HashMap<String, String>();

	/**
	 * 分页条数
	 */
	public int PageSize = 10;

	/**
	 * 当前页索引
	 */
	public int PageIndex = 1;
}
