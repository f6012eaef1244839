/*
 * Shows a contact's detail page in a WebView and offers a schedule action for that contact. The
 * contact arrives as the intent's extra object, and both the page URL and the schedule target are
 * built from its TypeId.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.CoObject;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.ToDoInfo;

public class LinkmanDetail extends FormBase<ToDoInfo> {
	/**
	 * Read in onCreate before setView, which needs its TypeId.
	 */
	private LinkManInfo dataObj;

	public static void startActivity(Activity context, LinkManInfo data) {
		ExtIntent.startActivity(context, LinkmanDetail.class, -1, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataObj = (LinkManInfo) ExtIntent.getExtraObj(getIntent());
		setContentView(R.layout.linkman_detail);
		setView();
	}

	private void setView() {
		// The query carries the user hash, the object type Linkman, the contact's TypeId and
		// isContent 0.
		String url = String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s", getUserHash(), "Linkman", dataObj.TypeId,
				"0");
		WebView webView = (WebView) findViewById(R.id.contacter_detail_webView);
		Ext.loadUrl(webView, url);
	}

	@Override
	public void actionClick(View view) {
		if (view.getId() == R.id.btnSchedule) {
			// The schedule target copies the contact's id and name with type 12 and is started
			// with request code -1.
			CoObject obj = new CoObject();
			obj.TypeId = dataObj.TypeId;
			obj.Type = 12;
			obj.Name = dataObj.Name;

			InterunitCoSchedule.startActivity(mThis, -1, obj);
		}
	}

}
