/*
 * Builds a date or time field from a text box and a picker button. The button opens the form's
 * date picker with the current DateOption. The chosen string goes into the box and, through the
 * FieldEditorMap kept in the box's tag, into the dynamic store or the entity property. On
 * creation, GetValueFlag picks the DateOption and the stored value is shown in that format.
 * setFieldValue does nothing, so values arrive only through the picker.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;

/**
 * 时间
 */
public class FieldDate extends FieldBase {

	/**
	 * Read when the picker opens and when showDefaultValue formats the value, so it must be set
	 * before either happens.
	 */
	private DateOption option = DateOption.Date;

	public void setDateOption(DateOption option) {
		this.option = option;
	}
	
	/**
	 * GetValueFlag "0" gives Date and "1" gives DateTime; any other string gives Time. A null flag
	 * keeps the default Date.
	 */
	private void setDateFormat(FieldDef def){
		// Because of this early return, a definition with no flag keeps whatever option is already
		// set.
		if(def.GetValueFlag==null) return;
		switch(def.GetValueFlag){
		case "0": setDateOption( DateOption.Date);
			break;
		case "1": setDateOption( DateOption.DateTime);
			break;
		default:setDateOption( DateOption.Time);
		}
	}

	public FieldDate(ViewGroup parent) {
		super(parent);
		
	}

	@Override
	public void CreateField(final DyncFieldForm main,FieldDef def,DynamicObj obj) {
		mEntity = obj;
		mMain = main;
		View inflate = main.inflate(R.layout.field_date);
		if(def.IsSecrecy==1){
			inflate.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(inflate);
		Ext.setTextView(def.TagObjectValue, inflate, R.id.field_date_name);
		final EditText mEdit = (EditText)inflate.findViewById(R.id.field_date_value);
		Button mBtn = (Button)inflate.findViewById(R.id.field_date_btn);
		if(def.IsReadonly){
			mBtn.setVisibility(View.GONE);
		}
		else{
			mBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mEdit.setFocusable(true);
					mEdit.requestFocus();
					main.mTag = mEdit;
					mMain.showDatePicker(option,null, new DateSetListener() {
						@Override
						public void set(String time) {
							// The map is fetched from the box's tag at pick time. The tag is set
							// further down, after this listener, which works because a pick can
							// only happen after creation finishes.
							if(mMain!=null && mEdit !=null){
								mEdit.setText(time);
								FieldEditorMap map = (FieldEditorMap)mEdit.getTag();
								if(map!=null){
									if(map.Def.IsDynamic){
										setDynamicValue(map, time);
									}else{
										ClassHelper.setField(mEntity,map.Def.EntityPropertyName, time);
									}
								}
							}
						}

						});
					}
				
				
			});
			
		}
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = mEdit;
		// Must run before showDefaultValue so the first value is formatted with the flag's option
		// rather than the default Date.
		setDateFormat(map.Def);
		mEdit.setTag(map);
		showDefaultValue(map);
		
	}

	@Override
	public void showDefaultValue(FieldEditorMap map) {
		String value = null;
		if(map.Def.IsDynamic)
			value = getDynamicValue(map);
		else
			value =(String)ClassHelper.getField(mEntity, map.Def.EntityPropertyName);
		// A null or empty stored value leaves the box untouched. For example, GetValueFlag "1"
		// selects DateTime, so the stored string is shown through DateHelper.toDateTimeString.
		if(Ext.isNotNullOrEmpty(value)){
			if(option==DateOption.Date)
				((EditText) map.Edit).setText(DateHelper.toDateString(value));
			else if(option==DateOption.DateTime)
				((EditText) map.Edit).setText(DateHelper.toDateTimeString(value));
			else if(option==DateOption.Time)
				((EditText) map.Edit).setText(DateHelper.toTimeString(value));
		}
	}

	/**
	 * Picked data is ignored, because dates are stored only by the picker callback above.
	 */
	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		//nothing			
	}


}
