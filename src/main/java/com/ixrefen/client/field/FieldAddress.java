/*
 * Builds an address row with a label, a text box and a button that asks the form to start
 * locating. setFieldValue does nothing here, so the only value this class puts in the text box
 * comes from showDefaultValue at creation.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;

/**
 * 地址
 * 
 */ 
public class FieldAddress extends FieldBase {
	// 长度
	@SuppressWarnings("unused")
	private int mLength;

	public FieldAddress(ViewGroup parentView) {
		super(parentView);
	}

	@Override
	public void CreateField(final DyncFieldForm main, final FieldDef def,
			DynamicObj tag) {
		mEntity = tag;
		mMain = main;
		View field = main.inflate(R.layout.field_address);
		// A hidden field cannot be filled in by the user, so it is also marked as allowed to be
		// empty.
		if (def.IsSecrecy == 1) {
			field.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(field);
		Ext.setTextView(def.TagObjectValue, field, R.id.field_address_name);
		// 显示值的姓名
		final EditText edit = (EditText) field
				.findViewById(R.id.field_address_value);
		Button btn = (Button) field.findViewById(R.id.field_address_btn);
		if (def.IsReadonly) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 选择
					edit.setFocusable(true);
					edit.requestFocus();
					// The button's tag is the FieldEditorMap attached below. The listener reads it
					// only at click time, after tagging is done, so the form is told which field
					// the location is for.
					main.mTag = arg0.getTag();
					main.createLocationClient();
				}
			});
		}
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = edit;
		edit.setTag(map);
		btn.setTag(map);
		// For ShowType 10001 this fills the text box from the entity property or the dynamic
		// value, and only when that value is not empty.
		showDefaultValue(map);
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
	}

}
