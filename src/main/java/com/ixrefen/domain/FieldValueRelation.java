/*
 * Value-linkage table in which each FieldValueMap ties a source value to target field values.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

/**
 * Description: 值联动配置表
 */
public class FieldValueRelation extends EntityBase {
	private static final long serialVersionUID = 1L;

	public List<FieldValueMap> MapRelation;
}
