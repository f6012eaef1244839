/*
 * Handles a task picked for a FieldChoice field. After setPickedList declines the data, the
 * MyTaskInfo's TypeId and Subject go to the dynamic value or the entity's id and display
 * properties, Subject is shown, and mAfterSet runs.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.MyTaskInfo;

/**
 * 我的任务。SetFieldValue返回MyTaskInfo
 */
public class FieldMyTask extends FieldChoice {

	public FieldMyTask(ViewGroup parent) {
		super(parent);
	}

	@Override
	public void setFieldValue(FieldEditorMap map, Object data) {
		if (setPickedList(map, data))
			return;
		if (map != null) {
			MyTaskInfo obj = null;
			obj =(MyTaskInfo)data;
			// A null task returns with nothing stored and mAfterSet not called.
			if(obj==null) return;
			if(map.Def.IsDynamic)
				setDynamicValue(map, obj.TypeId, obj.Subject);
			else{
				ClassHelper.setField(mEntity,map.Def.EntityPropertyName, obj.TypeId);
				ClassHelper.setField(mEntity,map.Def.EntityDisplayPropertyName, obj.Subject);
			}		
			((EditText) map.Edit).setText(obj.Subject);
			if(Ext.isNotNull(mAfterSet))
				mAfterSet.excute(map, data);
		}
	}

}
