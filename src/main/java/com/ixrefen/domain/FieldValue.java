/*
 * Pairs one field definition with the key-value entries it should take.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

/**
 * Description: 子客户端字段及值
 */
public class FieldValue extends EntityBase {
	
	private static final long serialVersionUID = 1L;

	public FieldDef Field;
	
	public List<KeyValuePair> Values;

}
