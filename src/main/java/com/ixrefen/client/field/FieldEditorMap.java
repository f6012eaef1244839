/*
 * Ties a FieldDef to its editor view and builder. Constructing one replaces the builder's MapInfo.
 */
package com.ixrefen.client.field;

import android.view.View;

import com.ixrefen.domain.FieldDef;

/**
 * 字段与编辑控件的关系
 */
public class FieldEditorMap {
	public FieldDef Def;
	public View Edit;
	public FieldBase FieldBuilder;
	public FieldEditorMap(FieldBase builder){
		FieldBuilder = builder;
		FieldBuilder.MapInfo = this;
	}
}
