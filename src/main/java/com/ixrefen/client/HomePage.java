package com.ixrefen.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.ixrefen.client.localdb.DbKeyValue;
import com.ixrefen.client.localdb.DbKeyValueHelper;
import com.ixrefen.client.service.NotifyService;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.GridViewInterceptor;
import com.ixrefen.client.tool.ModuleHelper;
import com.ixrefen.client.tool.ModuleInfo;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.AppNumber;
import com.ixrefen.domain.PermissionInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Home screen with two grids. appList shows the modules in menuCache.MainApps, and appListAll
 * shows the rest from menuCache.Apps. Reordering, adding and removing are written to the local
 * store only when sorting mode is left.
 */
public class HomePage extends Form {

	private MenuCache menuCache;
	/**
	 * true is normal mode, where tapping a row opens its module and unread counts are shown. false
	 * is sorting mode, entered with btnEdit.
	 */
	private boolean isEdit = true;
	private Button mBtnRight;
	private Intent mService;
	
	public static void startActivity(Activity context) {
		context.startActivity(new Intent(context, HomePage.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startNotifyService();
		setContentView(R.layout.main_page);
		setRightButton();
		setTouchOption();
		getLimit();
		// menuCache must be loaded before the drag binding and setMenuList, since the adapters and
		// the count callback read it.
		loadMenuCache();
		bindDragEvent(true);
		setMenuList();
		getMoudleNewMessageCount();
	}

	private void bindDragEvent(boolean enable) {
		GridViewInterceptor appList = (GridViewInterceptor) find(R.id.appList);
		appList.setDropListener(enable ? onDrop : null);
	}

	private void getMoudleNewMessageCount() {
		asyncData(false, new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.getIndexNumber();
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<AppNumber> result = Ext.checkResult((FetchResult<AppNumber>) resultObj, false);
				if (Ext.hasEntityList(result)) {
					AppNumber numObj = result.Entities.get(0);

					boolean isRefreshApp = true;
					// Both lists are checked in separate calls because each call writes the new
					// counts into its own list. Joining them with a short-circuit || would leave
					// the second list's counts stale.
					isRefreshApp = !notRefreshMenu(menuCache.Apps, numObj) ? true : false;

					boolean isRefreshMainApp = true;
					isRefreshMainApp = !notRefreshMenu(menuCache.MainApps, numObj) ? true : false;

					if (isRefreshApp == false || isRefreshMainApp == false) {
						setMenuList();
					}
				}
			}
		});
	}

	/**
	 * Returns true when no tracked module's count changed. Matching entries get the new counts
	 * written in as a side effect, so a second call with the same numObj returns true. Only these
	 * three class names are tracked.
	 */
	private boolean notRefreshMenu(List<ModuleInfo> apps, AppNumber numObj) {
		boolean isNotRefresh = true;

		for (ModuleInfo obj : apps) {
			if (obj.className.equals("com.ixrefen.client.ArticleDay")) {
				if (obj.RecordCount != numObj.NoReadTopicTotal) {
					isNotRefresh = false;
					obj.RecordCount = numObj.NoReadTopicTotal;
				}
			} else if (obj.className.equals("com.ixrefen.client.MessagePage")) {
				if (obj.RecordCount != numObj.NoReadMessageTotal) {
					isNotRefresh = false;
					obj.RecordCount = numObj.NoReadMessageTotal;
				}
			} else if (obj.className.equals("com.ixrefen.client.ToDoList")) {
				if (obj.RecordCount != numObj.ToDoTotal) {
					isNotRefresh = false;
					obj.RecordCount = numObj.ToDoTotal;
				}
			}
		}

		return isNotRefresh;
	}

	/**
	 * The saved MainApps order is kept. Apps starts as all current modules. Entries already in
	 * MainApps are then taken out of it, and the leftovers (modules missing from the save) are
	 * appended to MainApps. After loading, Apps is always empty. With no saved data or an empty
	 * saved MainApps, every module goes to MainApps.
	 */
	private void loadMenuCache() {
		DbKeyValue cache = DbKeyValueHelper.getMenus(mThis);
		if (Ext.isNotNullOrEmpty(cache.value)) {
			menuCache = JSON.parseObject(cache.value, MenuCache.class);

			if (Ext.isNotNullOrEmpty(menuCache.MainApps)) {
				menuCache.Apps = ModuleInfo.getAllModule();
				removeInvalidMenu();
				addValidMenu();
			} else {
				menuCache.MainApps = ModuleInfo.getAllModule();
				menuCache.Apps = new LinkedList<ModuleInfo>();
			}
		} else {
			menuCache = new MenuCache();
			menuCache.MainApps = ModuleInfo.getAllModule();
			menuCache.Apps = new LinkedList<ModuleInfo>();
		}
	}

	/**
	 * Saved entries are matched to current modules by className. The icon and name are copied from
	 * the current module, so values read from the stored JSON are not shown. Invalid entries are
	 * removed after the loop, because removing from MainApps while iterating it throws
	 * ConcurrentModificationException. Removing from Apps inside the loop is fine, since that
	 * inner iteration has already stopped.
	 */
	private void removeInvalidMenu() {
		LinkedList<ModuleInfo> invalidMenus = new LinkedList<ModuleInfo>();
		for (ModuleInfo obj : menuCache.MainApps) {
			// MainApps找不到对应的功能模块就删除无效模块
			boolean isExist = false;
			ModuleInfo temp = null;
			for (ModuleInfo menu : menuCache.Apps) {
				if (menu.className.equals(obj.className)) {
					temp = menu;
					// 修改里面的功能模块标题和图标，这样以确保功能模块标题和图标对应
					obj.className = menu.className;
					obj.iconResID = menu.iconResID;
					obj.name = menu.name;
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				invalidMenus.add(obj);
			} else {
				if (temp != null) {
					menuCache.Apps.remove(temp);
				}
			}
		}

		if (!invalidMenus.isEmpty()) {
			for (ModuleInfo item : invalidMenus) {
				menuCache.MainApps.remove(item);
			}
		}
	}

	private void addValidMenu() {
		if (!menuCache.Apps.isEmpty()) {
			for (ModuleInfo item : menuCache.Apps) {
				menuCache.MainApps.add(item);
			}
			menuCache.Apps.clear();
		}
	}

	private void saveCache() {
		DbKeyValueHelper.updateMenus(this, JSON.toJSONString(menuCache));
	}

	private void setMenuList() {
		GridView list = (GridView) find(R.id.appList);
		list.setAdapter(new AppAdapter());

		GridView listAll = (GridView) find(R.id.appListAll);
		listAll.setAdapter(new AllAdapter());
	}

	private void startApp(String apkName, String actName) {
		ComponentName componetName = new ComponentName(apkName, actName);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("UserId", getUserTypeId());
		bundle.putString("Password", Ext.TOKEN.Password1);
		bundle.putString("Corp", "RWXCRM");
		intent.putExtras(bundle);

		intent.setComponent(componetName);
		startActivity(intent);
	}

	/**
	 * GET_UNINSTALLED_PACKAGES also matches apps uninstalled with their data kept, so those count
	 * as present.
	 */
	private boolean isExistApp(String packageName) {
		boolean exists = false;
		if (Ext.isNotNullOrEmpty(packageName)) {
			try {
				ApplicationInfo info = getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info != null) {
					exists = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// ignore
			}
		}

		return exists;
	}

	private void setTouchOption() {
	}

	private void setRightButton() {
		mBtnRight = (Button) find(R.id.btnRight);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(SettingPage.class, 100);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void ReceiveLocation(BDLocation location) {
	}

	public void getLimit() {
		asyncData(false, new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetLimit(Integer.toString(15), getUserTypeId(), null, null);
			}
			@Override
			public void after(Object resultObj) {
				FetchResult<PermissionInfo> result = Ext.checkResult((FetchResult<PermissionInfo>) resultObj, false);
				if (Ext.isNotNull(result)) {
					Globals.CONFIG.HasAddSchedule = result.Entities.get(0).AddSchedule;
				}
			}
		});
	}

	@Override
	public void actionClick(View v) {
		switch (v.getId()) {
		// Entering sorting mode changes the icon and title. Leaving it saves the menu layout.
		case R.id.btnEdit:
			Button btnMenu = (Button) find(R.id.btnEdit);
			if (isEdit) {
				btnMenu.setBackgroundResource(R.drawable.ic_finish_white);
				Ext.setTextView("拖动图标排序", mThis, R.id.mainTitle);
			} else {
				saveCache();
				btnMenu.setBackgroundResource(R.drawable.ic_menu_white);
				Ext.setTextView("任我行CRM", mThis, R.id.mainTitle);
			}
			isEdit = !isEdit;

			setMenuList();
			break;
		case R.id.btnDelete:
			ModuleInfo obj = (ModuleInfo) v.getTag();

			menuCache.MainApps.remove(obj);
			menuCache.Apps.add(obj);

			setMenuList();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
			
		return result;
	}

	private void backToHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	public void logout() {
		asyncData("正在注销", new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.logout(getUserTypeId());
			}

			@Override
			public void after(Object resultObj) {
				getApp().setUser(null);
				Ext.TOKEN = null;

				Login.startActivity(mThis);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// 100 is the request code used for SettingPage, and an OK result there logs out. 999
			// comes from modules opened by rowClick, and an OK result reloads the unread counts.
			if (requestCode == 100) {
				logout();
			} else if (requestCode == 999) {
				getMoudleNewMessageCount();
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopNotifyService();
		super.onDestroy();
	}
	
	private void startNotifyService() {
		mService = new Intent(this, NotifyService.class);
		startService(mService);
	}
	
	private void stopNotifyService() {
		if (mService != null) {
			stopService(mService);
		}
	}

	// Action定义 ========================================================================================

	private GridViewInterceptor.DropListener onDrop = new GridViewInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			GridViewInterceptor appList = (GridViewInterceptor) find(R.id.appList);
			AppAdapter adap = (AppAdapter) appList.getAdapter();
			ModuleInfo item = (ModuleInfo) adap.getItem(from);

			menuCache.MainApps.remove(item);
			menuCache.MainApps.add(to, item);

			GridView list = (GridView) find(R.id.appList);
			list.setAdapter(new AppAdapter());
		}
	};

	// 功能定义 ======================================================================================

	private View.OnClickListener rowClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Modules open only in normal mode. getView also passes no listener in sorting mode.
			if (isEdit) {
				ModuleInfo obj = (ModuleInfo) view.getTag();
				if (Ext.isNotNull(obj)) {
					try {
						if (obj.className.equals(ModuleHelper.PARTNER_MDWL)) {
							if (isExistApp("com.media.wlgjty.main")) {
								startApp("com.media.wlgjty.main", "com.media.wlgjty.main.MainActivity");
							} else {
								showToast("手机上没有安装美迪物联应用！");
							}
						} else {
							startActivity(Class.forName(obj.className), 999);
						}
					} catch (Exception e) {
						showToast(e.getMessage());
					}
				}
			}
		}
	};

	View.OnClickListener rowAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Moves a module from appListAll to the end of MainApps.
			ModuleInfo obj = (ModuleInfo) view.getTag();

			menuCache.MainApps.add(obj);
			menuCache.Apps.remove(obj);

			setMenuList();
		}
	};

	private class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuCache.MainApps.size();
		}

		@Override
		public Object getItem(int position) {
			return menuCache.MainApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ModuleInfo obj = menuCache.MainApps.get(position);
			RelativeLayout view = (RelativeLayout) mThis.getView(R.layout.main_menu_item, obj, isEdit ? rowClick : null);
			Ext.setTextView(obj.name, view, R.id.menuName);
			ImageView icon = (ImageView) Ext.find(view, R.id.menuIcon);
			icon.setImageDrawable(getResources().getDrawable(obj.iconResID));

			View btnDelete = (View) Ext.find(view, R.id.btnDelete);
			TextView tip = (TextView) Ext.find(view, R.id.tip);

			// In sorting mode the delete button is tagged but hidden, and the count badge is
			// hidden. In normal mode the badge shows only counts above zero.
			if (isEdit == false) {
				btnDelete.setTag(obj);
				btnDelete.setVisibility(View.GONE);
				tip.setVisibility(View.GONE);
			} else {
				btnDelete.setVisibility(View.GONE);
				if (obj.RecordCount > 0) {
					tip.setText(Integer.toString(obj.RecordCount));
				} else {
					tip.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	private class AllAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuCache.Apps.size();
		}

		@Override
		public Object getItem(int position) {
			return menuCache.Apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ModuleInfo obj = menuCache.Apps.get(position);
			View view = mThis.getView(R.layout.main_menu_item, obj, rowAddClick);
			Ext.setTextView(obj.name, view, R.id.menuName);
			ImageView icon = (ImageView) Ext.find(view, R.id.menuIcon);
			icon.setImageDrawable(getResources().getDrawable(obj.iconResID));
			Ext.setGone(view, R.id.btnDelete);
			return view;
		}
	}
}
