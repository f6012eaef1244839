/*
 * Builds a single-choice field with a label, a text box and a button that opens a list of the
 * names in ValueRangeWithKeyValue. Picking an entry stores its key as the id and its value as the
 * display text, then shows that text. On a fee form, a change to the StyleID field also sets the
 * default flow approver.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrefen.client.AddFee;
import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.KeyValuePair;

import java.util.LinkedList;

/**
 * 下拉框字段
 * 
 */
public class FieldCombobox extends FieldBase {
	/**
	 * 角色字段对应的实体属性
	 */
	private static final String LINKMAN_ROLE_FIELD = "Classification1";

	public FieldCombobox(ViewGroup parentView) {
		super(parentView);
	}

	@Override
	public void CreateField(final DyncFieldForm main, final FieldDef def,
			DynamicObj tag) {
		mMain = main;
		mEntity = tag;
		View field = main.inflate(R.layout.field_select);
		if (def.IsSecrecy == 1) {
			field.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(field);
		Ext.setTextView(def.TagObjectValue, field, R.id.field_select_name);
		final EditText edit = (EditText) Ext.find(field, R.id.field_select_value);
		// A missing range becomes an empty list, so the name array and the picker get an empty
		// list instead of null.
		if (Ext.isNull(def.ValueRangeWithKeyValue)) {
			def.ValueRangeWithKeyValue = new LinkedList<KeyValuePair>();
		}
		Button btn = (Button) Ext.find(field, R.id.field_select_btn);
		if (def.IsReadonly) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					edit.setFocusable(true);
					edit.requestFocus();
					final FieldEditorMap vmap = (FieldEditorMap) arg0.getTag();
					main.showSingleChoice(def.TagObjectValue,
							KeyValuePair.toNameArray(vmap.Def.ValueRangeWithKeyValue),
							new SingleChoiceOk() {
								@Override
								public void excute(int ci) {
									// ci indexes the same list the names came from, so the stored
									// entry matches the row shown. For example, picking the second
									// name stores get(1).
									setFieldValue(vmap,
											vmap.Def.ValueRangeWithKeyValue
													.get(ci));
								}
							});
				}
			});
		}
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = edit;
		edit.setTag(map);
		btn.setTag(map);
		showDefaultValue(map);
	}

	@Override
	public void setFieldValue(FieldEditorMap mapField, Object objData) {
		// A null map or null data does nothing, and data of any other type fails the cast.
		if (mapField != null) {
			KeyValuePair obj = (KeyValuePair) objData;
			if (obj != null) {
				if (mapField.Def.IsDynamic) {
					// Dynamic fields keep Value under the TagObjectName key and Key under that key
					// plus "_typeid".
					setDynamicValue(mapField, obj.Key, obj.Value);
				} else {
					ClassHelper
							.setField(mEntity, mapField.Def.EntityPropertyName, obj.Key);
					ClassHelper.setField(mEntity,
							mapField.Def.EntityDisplayPropertyName, obj.Value);
				}
				((EditText) mapField.Edit).setText(obj.Value);
				// 如果此窗口为费用申请单时，且修改了费用样式，则默认设置其流程审批人
				if (mMain instanceof com.ixrefen.client.AddFee
						&& mapField.Def.EntityPropertyName
								.equals("StyleID")) {
					((AddFee) mMain).setFlowDefaultUser(obj.Key);
				}
			}
		}
	}

}
