/*
 * Carries one fetch result: the entities, page and row counts, success flag, message, output
 * parameters and a free tag. firstEntity and firstParam pass their lists to ExtList.firstEntity.
 */
package com.ixrefen.common.model;

import com.ixrefen.common.ExtList;
import com.ixrefen.domainbase.EntityBase;

import java.util.List;

public class FetchResult<T extends EntityBase> {
	
	/**
	 * 实体集合
	 */
	public List<T> Entities;
	
	/**
	 * 是否获取离线标识
	 */
	public Boolean IsOffline;

	/**
	 * 页数
	 */
	public int PageCount;
	
	/**
	 * 行数
	 */
	public int RowCount;
	
	/**
	 * 消息
	 */
	public String Msg;
	
	/**
	 * 是否成功
	 */
	public Boolean IsSuccess;
	
	/**
	 * 输出参数
	 */
	public List<OutParam> OutParams;
	
	/**
	 * 参数
	 */
	public Object Tag;

	/**
	 * 获取第一个实体
	 */
	public T firstEntity() {
		return ExtList.firstEntity(Entities);
	}
	
	/**
	 * 获取第一个输出参数
	 */
	public OutParam firstParam(){
		return ExtList.firstEntity(OutParams);
	}
}
