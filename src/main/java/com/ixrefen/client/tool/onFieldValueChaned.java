/*
 * Callback for a field edit, given editor, property name and FieldEditorMap, or an error message.
 */
package com.ixrefen.client.tool;

import android.widget.EditText;

import com.ixrefen.client.field.FieldEditorMap;

public interface onFieldValueChaned {
	void onValueChanged(EditText editor,String propertyName,FieldEditorMap emap);
	void onErr(String message);
}
