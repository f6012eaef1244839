package com.ixrefen.client;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.client.form.DetailForm;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.BusinessType;

public class SaleTaskDetailForm extends DetailForm {

	/**
	 * Puts obj into the intent that initForm reads back with getExtraObj.
	 */
	public static void startActivity(Activity context, int requestCode,
			SaleTaskInfo obj) {
		ExtIntent.startActivity(context, SaleTaskDetailForm.class, requestCode,
				obj);
	}

	private SaleTaskInfo dataObj;

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.salestask_detail);
		Ext.setTextView("跟单详情", mThis, R.id.titleText);
		dataObj = (SaleTaskInfo) ExtIntent.getExtraObj(this.getIntent());
		ToDoInfo paramObj = new ToDoInfo();
		paramObj.ObjectType = BusinessType.SalesTask;
		paramObj.TypeID = dataObj.TypeID;
		setLimit(paramObj, R.id.titleMenu, R.id.fileLayout);
		Globals.updateMessage(mThis);
	}

	@Override
	public void setContent() {
		// Loads nothing when no task was passed.
		if (dataObj != null) {
			WebView web = (WebView) find(R.id.webView);
			// Fills the positional slots in order: user hash, object type 13, the task's TypeID,
			// and isContent "0".
			Ext.loadUrl(
					web,
					String.format(Ext.WEB_SITE_URL
							+ "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
							getUserHash(), 13, dataObj.TypeID, "0"));
		}
	}
}
