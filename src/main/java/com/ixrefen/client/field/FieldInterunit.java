/*
 * Builds a pick field for an InterunitInfo: a label, a text box and, unless the field is
 * read-only, a button that opens the SelectInterunit2 picker with request code 111. The field's
 * FieldEditorMap is kept in the tags of both the box and the button and is put on the form as mTag
 * on click. setFieldValue then stores the pick's TypeId and Name and shows the Name.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.InterunitInfo;

/**
 * 业务单元。SetFieldValue返回InterunitInfo
 */
public class FieldInterunit extends FieldBase {

	public FieldInterunit(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void CreateField(final DyncFieldForm main, FieldDef def, DynamicObj obj) {
		mEntity = obj;
		mMain = main;
		
		View inflate = main.inflate(R.layout.field_choice);
		if(def.IsSecrecy==1){
			inflate.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(inflate);
		Ext.setTextView(def.TagObjectValue, inflate, R.id.field_choice_name);
		final EditText edit = (EditText)inflate.findViewById(R.id.field_choice_value);
		
		Button btn = (Button)inflate.findViewById(R.id.field_choice_btn);
		if(def.IsReadonly){
			btn.setVisibility(View.GONE);
		}
		else{
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					edit.setFocusable(true);
					edit.requestFocus();
					// mTag takes the map from the button's tag, which is set below the listener
					// and so is present by the time of any click.
					main.mTag=arg0.getTag();
					FieldEditorMap map= (FieldEditorMap)main.mTag;
					// A fresh, empty filter is passed to mBeforeSelect, which can fill it in or
					// stop the picker by returning false. With no hook, the picker opens with the
					// empty filter.
					CoObjectQueryFilter filter = new CoObjectQueryFilter();
					if(mBeforeSelect==null || mBeforeSelect.excute(map, filter)==true){
						SelectObjectBase.startSelectObjectActivity(main, SelectInterunit2.class, 111, filter);
					}
				}
			});
		}
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = edit;
		edit.setTag(map);
		btn.setTag(map);
		// Runs last, once the map is in both tags.
		showDefaultValue(map);
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		if (map != null) {
			InterunitInfo obj = null;
			obj =(InterunitInfo)data;
			// A null pick returns before the entity, the box or mAfterSet are touched. mAfterSet
			// runs only after both the store and the box are updated.
			if(obj==null) return;
			if(map.Def.IsDynamic)
				setDynamicValue(map, obj.TypeId, obj.Name);
			else{
				ClassHelper.setField(mEntity,map.Def.EntityPropertyName, obj.TypeId);
				ClassHelper.setField(mEntity,map.Def.EntityDisplayPropertyName, obj.Name);
			}
			((EditText) map.Edit).setText(obj.Name);
			if(Ext.isNotNull(mAfterSet))
				mAfterSet.excute(map, data);
		}
	}
	
	
}
