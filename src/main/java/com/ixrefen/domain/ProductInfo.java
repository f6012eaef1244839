/*
 * Carries one product as public fields; Unit stores a unit's TypeID, not its name.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

/**
 * 产品
 * 
 */
public class ProductInfo extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String Name;// 名称
	public String Description;// 描述
	public double Price;// 价格
	public String SerialNumber;// 编号
	public String TypeId;
	public String Unit;// 单位的TypeID

	public String Field1;

	public String Classification1Name;
}
