/*
 * Names a field that a condition depends on and, once FieldDef.FillPrefixConditionMapInfo resolves
 * it, the editor showing that field.
 */
package com.ixrefen.domain;

import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;

import java.io.Serializable;

public class FieldPrefixConditionRelation implements Serializable  {
    private static final long serialVersionUID = 1L;

    public String CoTableField;
    
    public boolean isMaster;
    
    public FieldEditorMap ConditionFieldMapInfo;
    
	/**
	 * Reads, via ClassHelper, the property of that editor's entity named by its def; returns null
	 * until a match has been resolved.
	 */
	public Object GetCoFieldValue() {
		return Ext.isNull(ConditionFieldMapInfo) ? null :ClassHelper.getField(
				ConditionFieldMapInfo.FieldBuilder.mEntity,
				ConditionFieldMapInfo.Def.EntityPropertyName);
	}
}
