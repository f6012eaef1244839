/*
 * Holds a related object by numeric type, id and name.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 关联对象数据模型
 *
 */
public class CoObject extends EntityBase {	
	private static final long serialVersionUID = 1L;
	public int Type;
	public String TypeId;
	public String Name;
}
