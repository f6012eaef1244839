/*
 * Builds a multi-choice field with one CheckBox for each key/value pair in ValueRangeWithKeyValue.
 * The selection is stored as a comma-joined list of keys in the entity property or the dynamic
 * value. CreateField checks the boxes whose key is already stored, and each box's listener
 * rewrites the stored list when the box changes. The listener finds the field's FieldEditorMap
 * through the container's tag, which is set only after the boxes are built, so checks made during
 * creation are not written back.
 */
package com.ixrefen.client.field;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.KeyValuePair;

/**
 * 多选框字段
 * 
 */
public class FieldCheckbox extends FieldBase {

	public FieldCheckbox(ViewGroup parentView) {
		super(parentView);
	}

	@Override
	public void CreateField(final DyncFieldForm main, final FieldDef def,
			DynamicObj tag) {
		mEntity = tag;
		mMain = main;
		View field = main.inflate(R.layout.field_checkbox);
		if (def.IsSecrecy == 1) {
			field.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(field);
		Ext.setTextView(def.TagObjectValue, field, R.id.field_checkbox_name);
		final LinearLayout edit = (LinearLayout) field
				.findViewById(R.id.field_checkbox_value);
		// With no value range no boxes are created, but the map is still attached below.
		if (Ext.isNotNullOrEmpty(def.ValueRangeWithKeyValue)) {
			// 加载值
			Object oval = null;
			String sval = "";
			if (def.IsDynamic) {
				// 动态
				sval = getDynamicValue(def);
			} else {
				// 实体
				oval = ClassHelper.getField(mEntity, def.EntityPropertyName);
				sval = Ext.isNull(oval) ? "" : oval.toString();
			}
			String[] values = null;
			if (Ext.isNullOrEmpty(sval)) {
			} else {
				// Example: a stored "2,5" gives values ["2","5"], so the boxes with keys 2 and 5
				// start checked.
				values = sval.toString().split(",");
			}
			// 加载数据
			for (KeyValuePair data : def.ValueRangeWithKeyValue) {
				CheckBox checkbox = new CheckBox(main);
				checkbox.setTextColor(Color.BLACK);
				if (def.IsReadonly)
					checkbox.setEnabled(false);
				checkbox.setText(data.Value);
				// The pair is kept as the box's tag, and the listener and showDefaultValue read
				// the key back from it.
				checkbox.setTag(data);
				if (values != null) {
					for (String str : values) {
						if (data.Key.equals(str)) {
							checkbox.setChecked(true);
							break;
						}
					}
				}
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						arg0.setFocusable(true);
						arg0.requestFocus();
						KeyValuePair data = (KeyValuePair) arg0.getTag();
						if (data != null) {
							// This is null while CreateField is still building and while
							// showDefaultValue runs, so changes made then are not stored.
							FieldEditorMap map = (FieldEditorMap) edit.getTag();
							if (map != null) {
								Object oval = null;
								String sval = "";
								if (map.Def.IsDynamic) {
									// 动态
									sval = getDynamicValue(map);
								} else {
									// 实体
									oval = ClassHelper.getField(mEntity,
											map.Def.EntityPropertyName);
									sval = Ext.isNull(oval) ? "" : oval
											.toString();
								}
								// The list is read again from the stored value on every change,
								// not from the states of the boxes. Adding key 7 to "2" gives
								// "2,7", and adding it to an empty value gives "7".
								if (arg1) {
									// 增加
									sval = Ext.isNullOrEmpty(sval) ? data.Key
											: sval + "," + data.Key;
								} else {
									// 减少
									if (Ext.isNullOrEmpty(sval)) {
									} else {
										// Removing key 5 from "2,5,5" keeps the other entries in
										// order and drops every copy of 5, so the result is "2".
										String[] values = sval.toString()
												.split(",");
										String temp = "";
										for (String str : values) {
											if (!str.equals(data.Key)) {
												temp = Ext.isEmpty(temp)
														? str
														: temp + "," + str;
											}
										}
										sval = temp;
									}
								}

								// Dynamic fields store only the key list under TagObjectName, with
								// no display text.
								if (map.Def.IsDynamic) {
									setDynamicValue(map, sval);
								} else {
									ClassHelper.setField(mEntity,
											map.Def.EntityPropertyName, sval);
								}
							}
						}
					}
				});
				edit.addView(checkbox);
			}
		}
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = edit;
		edit.setTag(map);
	}

	/**
	 * Nothing is set through this method. Values come from the stored list and from the boxes'
	 * listeners.
	 */
	@Override
	public void setFieldValue(FieldEditorMap mapField, Object objData) {
	}

	/**
	 * Only checks boxes whose key appears in the stored list. It never unchecks, and the
	 * listener does not write back while these checks are made.
	 */
	@Override
	public void showDefaultValue(FieldEditorMap map) {
		Object oval = null;
		String sval = "";
		if (map.Def.IsDynamic) {
			// 动态
			sval = getDynamicValue(map);
		} else {
			// 实体
			oval = ClassHelper.getField(mEntity, map.Def.EntityPropertyName);
			sval = Ext.isNull(oval) ? "" : oval.toString();
		}
		if (Ext.isNullOrEmpty(sval)) {
		} else {
			String[] values = sval.toString().split(",");
			// The tag is restored after the loop, so the listeners store changes again on later
			// clicks.
			Object editTag = ((LinearLayout) map.Edit).getTag();
			((LinearLayout) map.Edit).setTag(null);
			for (String str : values) {
				for (int index = 0; index < ((LinearLayout) map.Edit)
						.getChildCount(); index++) {
					CheckBox c = (CheckBox) ((LinearLayout) map.Edit)
							.getChildAt(index);
					if (c != null) {
						KeyValuePair temp = (KeyValuePair) c.getTag();
						if (Ext.isNotNull(temp) && temp.Key.equals(str)) {
							c.setChecked(true);
							// Only the first box whose key matches is checked for each stored
							// entry.
							break;
						}
					}
				}
			}
			((LinearLayout) map.Edit).setTag(editTag);
		}
	}

}
