/*
 * Opens the detail screen for one fee record passed through ExtIntent. initForm reads the FeeInfo
 * and hands setLimit a fee-typed to-do key with the same TypeID for the title menu and file area.
 * setContent then shows the detail page in a WebView, built from the user hash and the record's
 * TypeID.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.client.form.DetailForm;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.BusinessType;

public class FeeDetail extends DetailForm {

	public static void startActivity(Activity context, int requestCode, final FeeInfo obj) {
		ExtIntent.startActivity(context, FeeDetail.class, requestCode, obj);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.fee_detail);
		Ext.setTextView("费用详情",mThis, R.id.titleText);

		dataObj = (FeeInfo) ExtIntent.getExtraObj(getIntent());
		ToDoInfo paramObj = new ToDoInfo();
		paramObj.ObjectType = BusinessType.Fee;
		paramObj.TypeID = dataObj.TypeID;
		setLimit(paramObj, R.id.titleMenu, R.id.fileLayout);
		Globals.updateMessage(mThis);
	}

	private FeeInfo dataObj;

	@Override
	public void setContent() {
		if (dataObj != null) {
			WebView webView = (WebView) find(R.id.webView);
			// The request fills four positional placeholders: the user hash, a fixed object type
			// of 0, the record's TypeID and an isContent value of "0".
			Ext.loadUrl(webView,
					String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
							getUserHash(), 0, dataObj.TypeID, "0"));
		}
	}
}
