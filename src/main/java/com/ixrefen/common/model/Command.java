package com.ixrefen.common.model;

import com.ixrefen.domainbase.EntityBase;
import com.ixrefen.domainbase.Token;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 操作的数据命令实体类
 * 
 * @param <T>
 *            实体类型
 */
public class Command<T> {

	/**
	 * 令牌
	 */
	public Token Token = new Token();

	/**
	 * 参数集合
	 */
	public Map<String, String> Parameters = new HashMap<String, String>();

	/**
	 * 实体集合
	 */
	public List<T> Entities = new LinkedList<T>();

	/**
	 * 分页条数
	 */
	public int PageSize = 10;

	/**
	 * 当前页索引
	 */
	public int PageIndex = 1;

	/**
	 * 过滤条件实体类
	 */
	public EntityBase Filter;
}
