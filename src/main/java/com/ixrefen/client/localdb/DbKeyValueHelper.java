/*
 * Keeps app settings in a local key-value table through DbKeyValueDal, with one fixed key constant
 * per setting. Each getter opens its own DAL, looks up a default pair for its key, stores that
 * default when the lookup returns null, closes the DAL and returns the found or seeded pair. Each
 * updater builds a pair holding the key and the new value and passes it to update. No connection
 * is kept between calls. Calling a getter first therefore ensures a row has been seeded for the
 * updater to change.
 */
package com.ixrefen.client.localdb;

import android.content.Context;

import com.ixrefen.common.Ext;

public class DbKeyValueHelper {

	public final static String ENABLE_CACHE_OPTION = "ENABLE_CACHE_OPTION";
	public final static String MENU_CACHE_KEY = "MENU_CACHE_KEY";
	public final static String ADD_CALENDAR_CACHE_KEY = "ADD_CALENDAR_CACHE_KEY";
	public final static String LOGIN_USER_ID = "LOGIN_USER_ID";
	public final static String SERVER_SITE_URL_TAG = "SERVER_SITE_URL_TAG";
	public final static String APP_START_PAGE_TAG = "APP_START_PAGE_TAG";

	public static DbKeyValue getEnableCacheOption(Context ctx) { //获取启用缓存选项
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		// When no row is found, this pair is stored and returned, so the first call on a fresh
		// table yields value "1" with the key also used as the tag.
		DbKeyValue conObj = new DbKeyValue(ENABLE_CACHE_OPTION, "1", ENABLE_CACHE_OPTION); //启用缓存  ENABLE_CACHE_OPTION
		DbKeyValue result = db.find(conObj);
		if (result == null) {
			db.add(conObj);
			result = conObj;
		}
		// The DAL is closed before returning; callers get the DbKeyValue object, not an open
		// cursor.
		db.closeDB();

		return result;
	}

	public static DbKeyValue getMenus(Context ctx) { //得到菜单信息缓存
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		// The seed uses an empty value and tag, so the first call returns "" until updateMenus
		// stores something.
		DbKeyValue conObj = new DbKeyValue(MENU_CACHE_KEY, "", "");
		DbKeyValue result = db.find(conObj);
		if (result == null) {
			db.add(conObj);
			result = conObj;
		}
		db.closeDB();
		return result;
	}

	public static void updateMenus(Context ctx, String value) { //更新菜单信息缓存
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		// Only key and value are assigned; tag is left as the no-argument constructor sets it.
		DbKeyValue pair = new DbKeyValue();
		pair.key = MENU_CACHE_KEY;
		pair.value = value;
		db.update(pair);
		db.closeDB();
	}

	public static DbKeyValue getAddCalendar(Context ctx) { //得到添加日历缓存
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		DbKeyValue conObj = new DbKeyValue(ADD_CALENDAR_CACHE_KEY, "", "");
		DbKeyValue result = db.find(conObj);
		if (result == null) {
			db.add(conObj);
			result = conObj;
		}
		db.closeDB();
		return result;
	}

	public static void updateAddCalendar(Context ctx, String value) {
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		DbKeyValue pair = new DbKeyValue();
		pair.key = ADD_CALENDAR_CACHE_KEY;
		pair.value = value;
		db.update(pair);
		db.closeDB();
	}

	public static DbKeyValue getLoginUser(Context ctx) { //获取当前登录用户的信息
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		// The seed has an empty id in value, so callers see "" before updateLoginUser has run.
		DbKeyValue conObj = new DbKeyValue(LOGIN_USER_ID, "", "");
		DbKeyValue result = db.find(conObj);
		if (result == null) {
			db.add(conObj);
			result = conObj;
		}
		db.closeDB();
		return result;
	}

	public static void updateLoginUser(Context ctx, String id, String pwd) {
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		DbKeyValue pair = new DbKeyValue();
		pair.key = LOGIN_USER_ID;
		pair.value = id;
		// The password argument travels in tag, so getLoginUser returns the id in value and the
		// password in tag on the same pair.
		pair.tag = pwd;
		db.update(pair);
		db.closeDB();
	}

	public static String getServerUrl(Context ctx) { //获取服务器端地址
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		DbKeyValue conObj = new DbKeyValue(SERVER_SITE_URL_TAG, "",
				SERVER_SITE_URL_TAG);
		DbKeyValue result = db.find(conObj);
		if (result == null) {
			db.add(conObj);
			result = conObj;
		}
		db.closeDB();
		// Only the value string is returned; on a fresh table this is "" from the seeded pair.
		return result.value;
	}

	public static void updateServerUrl(Context ctx) {
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		DbKeyValue pair = new DbKeyValue();
		pair.key = SERVER_SITE_URL_TAG;
		// The stored URL always comes from the Ext.WEB_SITE_URL constant, not from a parameter, so
		// this call rewrites the setting to that constant.
		pair.value = Ext.WEB_SITE_URL;
		pair.tag = SERVER_SITE_URL_TAG;
		db.update(pair);
		db.closeDB();
	}

	/**
	 * Unlike the other settings, this key has no getter here that seeds a row.
	 */
	public static void updateStartPage(Context ctx, String pageKey) {
		DbKeyValueDal db = new DbKeyValueDal(ctx);
		db.openDB();
		DbKeyValue pair = new DbKeyValue();
		pair.key = APP_START_PAGE_TAG;
		pair.value = pageKey;
		pair.tag = APP_START_PAGE_TAG;
		db.update(pair);
		db.closeDB();
	}
}
