/*
 * Builds a form row for choosing a product and writes the chosen product back into the form's
 * entity. CreateField inflates a choice layout with a name label, an edit box and a button. It
 * tags the edit box and the button with one FieldEditorMap. Clicking the button opens the product
 * selector with request code 111. A picked ProductInfo then goes through setFieldValue, which
 * stores its TypeId as the value and its Name as the display text.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.client.queryobject.SelectProduct;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.ProductInfo;

/**
 * 产品实体字段定义
 * 
 */
public class FieldProduct extends FieldBase {

	public FieldProduct(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void CreateField(final DyncFieldForm main, FieldDef def, DynamicObj tag) {
		mEntity = tag;
		mMain = main;
		View fieldView = main.inflate(R.layout.field_choice);
		// A secret field is hidden and marked as allowing null, since the user has no visible
		// control with which to fill it.
		if(def.IsSecrecy==1){
			fieldView.setVisibility(View.GONE);
			def.IsAllowNull=1;
		}
		parentView.addView(fieldView);
		Ext.setTextView(def.TagObjectValue, fieldView, R.id.field_choice_name);
		final EditText edit = (EditText) fieldView.findViewById(R.id.field_choice_value);
		Button btn = (Button) fieldView.findViewById(R.id.field_choice_btn);
		if (def.IsReadonly) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					edit.setFocusable(true);
					edit.requestFocus();
					// The button's tag is the FieldEditorMap set at the end of CreateField; the
					// next lines cast main.mTag back to that map to read IsMultiSelect, so the tag
					// must be in place before any click.
					main.mTag = view.getTag();
					CoObjectQueryFilter filter = new CoObjectQueryFilter();
					filter.ObjectA = mMain.mObjectType;
					FieldDef temp = ((FieldEditorMap) mMain.mTag).Def;
					filter.multiSelect = temp.IsMultiSelect;
					// 启动选择框
					SelectObjectBase.startSelectObjectActivity(main, SelectProduct.class, 111, filter);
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
	public void setFieldValue(FieldEditorMap map, Object data) {
		// When setPickedList reports that it has dealt with the data, for example as a
		// multi-selection result, the single-product handling below is skipped.
		if (setPickedList(map, data))
			return;
		if (map == null) {
			return;
		}
		ProductInfo obj = (ProductInfo) data;
		if (obj == null) {
			return;
		}
		// Dynamic fields keep id and name through setDynamicValue; other fields write them into
		// two named properties of the entity.
		if (map.Def.IsDynamic) {
			setDynamicValue(map, obj.TypeId, obj.Name);
		} else {
			ClassHelper.setField(mEntity, map.Def.EntityPropertyName, obj.TypeId);
			ClassHelper.setField(mEntity, map.Def.EntityDisplayPropertyName, obj.Name);
		}
		((EditText) map.Edit).setText(obj.Name);
	}

}
