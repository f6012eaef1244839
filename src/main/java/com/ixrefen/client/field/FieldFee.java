/*
 * Handles a fee picked for a FieldChoice field. After setPickedList declines the data, the
 * FeeInfo's TypeID and Subject are stored in the dynamic value or the entity's id and display
 * properties, Subject is shown, and mAfterSet runs.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.FeeInfo;

/**
 * 费用。SetFieldValue返回FeeInfo
 */
public class FieldFee extends FieldChoice {

	public FieldFee(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		if (setPickedList(map, data))
			return;
		if (map != null) {
			FeeInfo obj = null;
			obj =(FeeInfo)data;
			// A null FeeInfo returns before anything is stored or shown, so mAfterSet is skipped.
			if(obj==null) return;
			if(map.Def.IsDynamic)
				setDynamicValue(map, obj.TypeID, obj.Subject);
			else{
				ClassHelper.setField(mEntity,map.Def.EntityPropertyName, obj.TypeID);
				ClassHelper.setField(mEntity,map.Def.EntityDisplayPropertyName, obj.Subject);
			}
			((EditText) map.Edit).setText(obj.Subject);
			if(Ext.isNotNull(mAfterSet))
				mAfterSet.excute(map, data);
		}
	}
	
	
}
