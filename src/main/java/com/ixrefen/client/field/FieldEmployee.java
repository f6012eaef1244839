/*
 * Builds an employee field in one of two shapes, chosen by IsMultiSelect: a text box with a pick
 * button, or a list layout with an image button. Either button puts its FieldEditorMap on the form
 * as mTag and opens SelectEmployee with request code 111. setFieldValue then takes the picked
 * data, either one EmployeeInfo or an ArrayList of IdNamePair, writes the id and name to the
 * dynamic store or the entity, and shows them.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixrefen.client.R;
import com.ixrefen.client.RowViewUser;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.IdNamePair;

import java.util.ArrayList;

/**
 * 员工，用于加入&选择员工
 */
public class FieldEmployee extends FieldBase {
	private static final String FIELD_ManagerTypeID="ManagerTypeID";

	public FieldEmployee(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void CreateField(final DyncFieldForm main, FieldDef def, DynamicObj obj) {
		mEntity = obj;
		mMain = main;
		// The flag fixes the layout, the editor view type and the data type that setFieldValue
		// will cast to, so it must not change after creation.
		if(!def.IsMultiSelect){
			View inflate = main.inflate(R.layout.field_choice);
			if(def.IsSecrecy==1){
				inflate.setVisibility(View.GONE);
				def.IsAllowNull = 1;
			}
			parentView.addView(inflate);
			Ext.setTextView(def.TagObjectValue, inflate, R.id.field_choice_name);
			final EditText edit = (EditText) Ext.find(inflate, R.id.field_choice_value);
			Button btn = (Button) Ext.find(inflate, R.id.field_choice_btn);
			if(def.IsReadonly){
				btn.setVisibility(View.GONE);
			}
			else{
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						edit.setFocusable(true);
						edit.requestFocus();
						// The map comes from the button's tag, which is set after this listener.
						// IsMultiSelect is passed from that map, the same flag setFieldValue uses
						// to choose its cast.
						main.mTag=arg0.getTag();
						FieldEditorMap mp= (FieldEditorMap)arg0.getTag();
						SelectEmployee.startActivity(main, 111,main.mObjectType, 3,mp.Def.IsMultiSelect,null,mp.Def.IsShowGroup,mp.Def.GroupType);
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
		else{
			View inflate = main.inflate(R.layout.multiemployee_layout);
			if(def.IsSecrecy==1){
				inflate.setVisibility(View.GONE);
				def.IsAllowNull = 1;
			}
			parentView.addView(inflate);
			Ext.setTextView(def.TagObjectValue, inflate, R.id.multiemployee_lable);
			// Here the editor is the list container, held as a plain View. setFieldValue later
			// casts it to LinearLayout.
			final View edit = (View) Ext.find(inflate, R.id.multiemployee_layout_list);
			ImageButton btn = (ImageButton) Ext.find(inflate, R.id.multiemployee_layout_btn);
			if(def.IsReadonly){
				btn.setVisibility(View.GONE);
			}
			else{
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						edit.setFocusable(true);
						edit.requestFocus();
						main.mTag=arg0.getTag();
						FieldEditorMap mp= (FieldEditorMap)arg0.getTag();
						SelectEmployee.startActivity(main, 111,main.mObjectType, 3,mp.Def.IsMultiSelect,null,mp.Def.IsShowGroup,mp.Def.GroupType);
					}
				});
			}
			FieldEditorMap map = new FieldEditorMap(this);
			map.Def = def;
			map.Edit = edit;
			edit.setTag(map);
			btn.setTag(map);
			// Unlike the single branch, no stored default is shown. The list is filled only by
			// setFieldValue, and mAfterCreate, if set, receives the map with null data.
			if(mAfterCreate!=null)mAfterCreate.excute(map, null);
		}
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		// A null map or null data leaves both the entity and the view unchanged.
		if(map==null || data==null)return;
		ArrayList<IdNamePair> result = null;
		EmployeeInfo obj = null;
		String typeId;
		String name;
		// In multi-select, the IdNamePair helpers reduce the whole list to one id string and one
		// name string, so it is stored in the same two properties as a single pick.
		if(map.Def.IsMultiSelect){
			result = (ArrayList<IdNamePair>)data;
			typeId = IdNamePair.getIdString(result);
			name = IdNamePair.getNameString(result);
		}
		else{
			obj =(EmployeeInfo)data;
			typeId = obj.TypeId;
			name = obj.Name;
		}
		if(map.Def.IsDynamic)
			setDynamicValue(map, typeId, name);
		else{
			ClassHelper.setField(mEntity,map.Def.EntityPropertyName, typeId);
			ClassHelper.setField(mEntity,map.Def.EntityDisplayPropertyName, name);
		}
		if(map.Def.IsMultiSelect){
			// The multi-select editor is the list layout, so the picked people become its rows.
			((LinearLayout) map.Edit).removeAllViews();
			RowViewUser.refreshshow(IdNamePair.toEmployeeList(result), (LinearLayout) map.Edit, false);
		}
		else
			((EditText) map.Edit).setText(name);
	}
}
