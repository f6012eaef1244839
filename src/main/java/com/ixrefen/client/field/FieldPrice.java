/*
 * Handles a price picked for a FieldChoice field. After setPickedList declines the data, the
 * PriceInfo's TypeID and Subject are stored in the dynamic value or the entity's id and display
 * properties, Subject is shown, and mAfterSet is called.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.PriceInfo;

/**
 * 价格。SetFieldValue返回PriceInfo
 */

public class FieldPrice extends FieldChoice {

	public FieldPrice(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		if (setPickedList(map, data))
			return;
		if (map != null) {
			PriceInfo obj = null;
			obj =(PriceInfo)data;
			// A null PriceInfo returns before any store, display update or mAfterSet call.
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
