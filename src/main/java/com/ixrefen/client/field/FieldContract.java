/*
 * Handles a contract picked for a FieldChoice field. The picked ContractInfo's TypeID and Subject
 * are written to the dynamic value store or to the entity's id and display properties. Subject is
 * then shown and mAfterSet runs.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.ContractInfo;

/**
 * 合同。SetFieldValue返回ContractInfo
 */
public class FieldContract extends FieldChoice {

	public FieldContract(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		// When setPickedList returns true, the data has been handled there, and the ContractInfo
		// cast below never runs.
		if (setPickedList(map, data))
			return;
		if (map != null) {
			ContractInfo obj = null;
			obj =(ContractInfo)data;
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
