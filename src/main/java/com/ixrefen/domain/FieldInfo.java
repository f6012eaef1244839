/*
 * Bundles a form's field definitions with one record's data and an entity name string.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

public class FieldInfo extends EntityBase {
	private static final long serialVersionUID = 1L;

	public List<FieldDef> FieldInfo;

	public DynamicObj EntityData;

	public String Entity;
}
