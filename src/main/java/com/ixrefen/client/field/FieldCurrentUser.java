/*
 * Builds a disabled text field that holds the app's current user. On creation it shows the user's
 * Name and writes the user's TypeId and Name into the dynamic store or the entity's id and display
 * properties. setFieldValue ignores picked data, and showDefaultValue reads the user again, so the
 * field cannot be set to anyone else.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domainbase.User;

/**
 * 当前用户，自动设置为当前用户
 */
public class FieldCurrentUser extends FieldBase {

	public FieldCurrentUser(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void CreateField(final DyncFieldForm main,final FieldDef def,DynamicObj obj) {
		mEntity = obj;
		mMain = main;
		View inflate = main.inflate(R.layout.field_text);
		// A secrecy field (IsSecrecy 1) is hidden, and its shared FieldDef is changed to allow
		// null.
		if(def.IsSecrecy==1){
			inflate.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(inflate);
		Ext.setTextView(def.TagObjectValue, inflate, R.id.field_name);
		User user = main.getApp().getUser_2();
		EditText edit = (EditText)inflate.findViewById(R.id.field_value);
		edit.setEnabled(false);
		edit.setText(user.Name);
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = edit;
		// The value is stored right away at creation, because the disabled box gives the user no
		// way to trigger a store later.
		if(map.Def.IsDynamic){
			setDynamicValue(map,user.TypeId, user.Name);
		}else{
			ClassHelper.setField(mEntity, def.EntityPropertyName, user.TypeId);
			ClassHelper.setField(mEntity, def.EntityDisplayPropertyName, user.Name);
		}
		edit.setTag(map);
		showDefaultValue(map);
		return;
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		//nothing		
	}
	
	/**
	 * Re-reads the current user instead of the stored entity value, so the box shows whoever
	 * getUser_2 returns now.
	 */
	@Override
	public void showDefaultValue(FieldEditorMap map) {
		User user = mMain.getApp().getUser_2();
		((EditText) map.Edit).setText(user.Name);
	}

}
