/*
 * Field for picking an activity: it reuses the text box and pick button from FieldChoice, and
 * turns the picked ActivityInfo, or a list from a multiple pick, into a stored id and a shown
 * subject.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.ActivityInfo;

/**
 * 活动
 *
 */
public class FieldActivity extends FieldChoice {

	public FieldActivity(ViewGroup parentView) {
		super(parentView);
	}
	@Override
	public void setFieldValue(FieldEditorMap mapField, Object objData) {
		// A list from a multiple pick is stored and shown by setPickedList, and the method returns
		// before mAfterSet runs.
		if (setPickedList(mapField, objData))
			return;
		if (mapField != null) {
			ActivityInfo obj = (ActivityInfo) objData;
			if (obj != null) {
				// Dynamic fields put Subject under the TagObjectName key and TypeID under that key
				// plus "_typeid".
				if (mapField.Def.IsDynamic) {
					setDynamicValue(mapField, obj.TypeID, obj.Subject);
				} else {
					ClassHelper
							.setField(mEntity, mapField.Def.EntityPropertyName, obj.TypeID);
					ClassHelper.setField(mEntity,
							mapField.Def.EntityDisplayPropertyName, obj.Subject);
				}
				((EditText) mapField.Edit).setText(obj.Subject);
				if (Ext.isNotNull(mAfterSet)){
					mAfterSet.excute(mapField, objData);
				}
			}
		}
	}
}
