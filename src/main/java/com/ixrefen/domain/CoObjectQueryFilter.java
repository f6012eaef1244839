/*
 * Query options for picking related objects: template, single or multi select, preselected ids,
 * keywords, main object and field conditions.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.ArrayList;

/**
 * 对象查询过滤数据模型
 *
 */
public class CoObjectQueryFilter extends EntityBase {
	private static final long serialVersionUID = 1L;
	public String templetID; //选择的模板		
	public boolean multiSelect; //是否多选	
	public ArrayList<String> SelectedValues; //已选中的ID
	public String KeyWords; //搜索关键字
	/**
	 * The default -1 matches BusinessType.None.
	 */
	public int ObjectA = -1; //主对象: 未定义    
	public String ObjectATypeID; //主对象类型id
	public ArrayList<ConditionDescription> Condition; //查询描述列表
}
