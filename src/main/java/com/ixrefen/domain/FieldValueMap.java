/*
 * Maps one source Value to the target fields and values it drives.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

/**
 * Description: 子客户端字段及值
 */
public class FieldValueMap extends EntityBase {
	
	private static final long serialVersionUID = 1L;

	public String Value;
	public List<FieldValue> DestFieldAndValue;
}
