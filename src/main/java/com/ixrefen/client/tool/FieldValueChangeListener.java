/*
 * Reports an edited field when it loses focus with text that differs from the text it had when it
 * gained focus, passing the editor and its FieldEditorMap to the callback.
 */
package com.ixrefen.client.tool;

import android.view.View;
import android.widget.EditText;

import com.ixrefen.client.field.FieldEditorMap;

import java.util.HashMap;
import java.util.Map;

public class FieldValueChangeListener  implements View.OnFocusChangeListener {

	private Map<EditText, FieldEditorMap> maps = new HashMap<EditText, FieldEditorMap>();
	private onFieldValueChaned mcallback;
	/**
	 * One value is shared by all editors; this works because only one view holds focus at a time.
	 */
	private String oldvalue;
	
	public FieldValueChangeListener(final onFieldValueChaned displaycall){
		mcallback = displaycall;
	}
	
	public void addEditor(final FieldEditorMap mapinfo){
		((EditText)mapinfo.Edit).setOnFocusChangeListener(this);
		maps.put((EditText)mapinfo.Edit, mapinfo);
	}
	
	@Override
	public void onFocusChange(View view, boolean b) {
		if(view instanceof EditText){
			final EditText meditor = (EditText)view;
			if(b){//开始得到焦点
				oldvalue = meditor.getText().toString();
				return;
			}
			// Example: gaining focus with "12" and losing it with "13" fires the callback with old
			// value "12"; losing focus still at "12" fires nothing.
			if(!meditor.getText().toString().equals(oldvalue)){
				mcallback.onValueChanged(meditor, oldvalue, maps.get(meditor));
			}
		}
	}
	
}
