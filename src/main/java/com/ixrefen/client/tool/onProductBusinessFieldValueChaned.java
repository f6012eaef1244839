/*
 * Callback used by ProductBusinessFieldChanged: onValueChanged gets the editor, business type,
 * recalculated row data and row view; onErr gets rejected-input messages.
 */
package com.ixrefen.client.tool;

import android.view.View;
import android.widget.EditText;

import com.ixrefen.domain.BillDetailProductInfo;
import com.ixrefen.domain.FieldBusinessType;

public interface onProductBusinessFieldValueChaned {
	void onValueChanged(EditText editor, FieldBusinessType bstype,BillDetailProductInfo rowdata, View rowview);
	void onErr(String err);
}
