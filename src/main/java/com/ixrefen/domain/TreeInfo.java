/*
 * Holds one tree node: name, parent ID, flags, sort order, leader and type ID, all as Strings.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/***
 * 树节点实体
 *
 */

public class TreeInfo extends EntityBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 部门名称
	 */
	public String Name;
	/**
	 * 上级组
	 */
	public String ParentID;
	/**
	 * 是否有子项目
	 */
	public String HasRight;
	/**
	 * 0 普通分类（该类型数据的所有成员） 3 类型处于无用户状态
	 */
	public String IsAudit;


	/**
	 * Text, so a plain string sort would put "10" before "9".
	 */
	public String SortOrder;

	/**
	 * 部门领导名称
	 */
	public String LeaderName;
	/**
	 * 部门领导ID
	 */
	public String LeaderTypeID;
	/**
	 * 0 无用户，来自客户列表 1 有用户 来自客户端签约列表
	 */
	public String UsetempletID;

	public String TypeId;

}
