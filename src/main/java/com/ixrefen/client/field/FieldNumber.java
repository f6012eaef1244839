/*
 * Builds a number input that copies each text change straight into the entity. The watcher reads
 * the FieldEditorMap from the box's tag and writes the text to the dynamic store or the named
 * property. A read-only field gets a disabled box and no watcher, so its stored value is never
 * changed from here.
 */
package com.ixrefen.client.field;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;

/**
 * 数字
 */
public class FieldNumber extends FieldBase {

	public FieldNumber(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void CreateField(final DyncFieldForm main, final FieldDef def, DynamicObj obj) {
		mEntity = obj;
		mMain = main;
		View inflate = main.inflate(R.layout.field_number);
		if(def.IsSecrecy==1){
			inflate.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(inflate);
		Ext.setTextView(def.TagObjectValue, inflate, R.id.name);
		final EditText edit = (EditText)inflate.findViewById(R.id.value);
		if(def.IsReadonly)
			edit.setEnabled(false);
		else
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// Any text change that happens before setTag below finds no map and is not stored.
				FieldEditorMap map = (FieldEditorMap)edit.getTag();
				if(map!=null){
					if(map.Def.IsDynamic)
						setDynamicValue(map, arg0.toString());
					else
						ClassHelper.setField(mEntity, map.Def.EntityPropertyName, arg0.toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			});
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = edit;
		edit.setTag(map);
		showDefaultValue(map);
	}

	/**
	 * Values come only from typing through the watcher, so picked data is ignored.
	 */
	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		//nothing		
	}

	
}
