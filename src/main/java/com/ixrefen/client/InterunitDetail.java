/*
 * Shows one business partner's details as a web page plus a file view, with a popup menu that
 * leads to its contacts, schedules, sales tasks and address update. The intent's partner starts in
 * dataParam, and a server fetch of the full record then replaces it. Menu actions read dataParam,
 * so before that reply arrives they pass the intent's object. Returning RESULT_OK from the address
 * screen (request 110) reloads the web content.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.ixrefen.client.form.FileForm;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.MenuItemInfo;
import com.ixrefen.domain.CoObject;
import com.ixrefen.domain.InterunitInfo;

import java.util.LinkedList;
import java.util.List;

public class InterunitDetail extends FileForm {
	/**
	 * These ids only need to be distinct within the popup; onMenuItemClick switches on them.
	 */
	private static final int MENU_ID_LINKMAN = 101;
	private static final int MENU_ID_SCHEDULE = 102;
	private static final int MENU_ID_UPDATE_ADDRESS = 103;
	private static final int MENU_ID_SALE_TASK = 104;

	private InterunitInfo dataCtx;
	private InterunitInfo dataParam;
	/**
	 * Filled once in initForm; the order of the adds is the order the popup shows.
	 */
	private List<MenuItemInfo> mMenu = new LinkedList<MenuItemInfo>();

	public static void startActivity(Activity context, int requestCode,
			InterunitInfo obj) {
		ExtIntent.startActivity(context, InterunitDetail.class, requestCode,
				obj);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.interunit_detail);
		createMenuList();

		// dataParam is the intent argument until dataCtx is filled from the server reply.
		dataParam = (InterunitInfo) ExtIntent.getExtraObj(getIntent());
		Globals.updateMessage(this);
		getServerData();
	}

	@Override
	public void actionClick(View v) {
		// Only btnSchedule opens the menu; other action clicks are ignored.
		if (v.getId() == R.id.btnSchedule)
			showMenu(v);
	}

	private void createMenuList() {
		mMenu.add(new MenuItemInfo(Menu.NONE, MENU_ID_LINKMAN, Menu.NONE, "联系人"));
		mMenu.add(new MenuItemInfo(Menu.NONE, MENU_ID_SCHEDULE, Menu.NONE,
				"关联日程"));
		mMenu.add(new MenuItemInfo(Menu.NONE, MENU_ID_SALE_TASK, Menu.NONE,
				"关联跟单"));
		mMenu.add(new MenuItemInfo(Menu.NONE, MENU_ID_UPDATE_ADDRESS, Menu.NONE,
				"更新地址"));
	}

	private void showMenu(View btn) {
		showPopMenu(btn, mMenu, new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case MENU_ID_LINKMAN:
					Intent intent = new Intent(mThis, InterunitCoLinkman.class);
					intent.putExtra("DATA_KEY_0", dataParam);
					startActivity(intent);
					break;
				case MENU_ID_SCHEDULE:
					// The schedule screen gets a CoObject with Type 6, the code its add action
					// turns into an InterunitInfo prefill.
					CoObject obj = new CoObject();
					obj.TypeId = dataParam.TypeId;
					obj.Type = 6;
					obj.Name = dataParam.Name;
					InterunitCoSchedule.startActivity(mThis,
							-1, obj);
					break;
				case MENU_ID_UPDATE_ADDRESS:
					InterunitAdjustAddress.startActivity(mThis, 110, dataParam);
					break;
				case MENU_ID_SALE_TASK:
					InterunitCoSaleTask.startActivity(mThis,
							-1, dataParam);
				default:
					break;
				}
				return true;
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass gets the result first, so FileForm still sees every result before the 110
		// check.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 110:
				refreshContent();
				break;
			}
		}
	}

	// 更新内容
	private void refreshContent() {
		// The URL is filled from the site root, the user's Uhash, the fixed object type, the
		// partner's TypeId and isContent 0. For example, TypeId 42 ends the query with
		// typeId=42&isContent=0.
		String format = Ext.WEB_SITE_URL
				+ "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s";
		String url = String.format(format, getApp().getUser_2().Uhash,
				"Interunit", dataParam.TypeId, "0");
		WebView webView = (WebView) findViewById(R.id.customer_detail_webView);
		Ext.loadUrl(webView, url);
	}

	private void getServerData() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetInterunitDetail(dataParam.TypeId);
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<InterunitInfo> result = Ext.checkResult(
						(FetchResult<InterunitInfo>) resultObj, false);

				if (result != null) {
					// Only the first returned entity is used. The menu passes it on from now, as the
					// intent may hold the key alone.
					dataCtx = result.firstEntity();
					dataParam = dataCtx;
					// The page is built from the fetched record's TypeId, and the file view is
					// placed inside customer_detail_layout.
					refreshContent();
					createFileView(dataCtx, R.id.customer_detail_layout);
				}
			}
		});
	}

}
