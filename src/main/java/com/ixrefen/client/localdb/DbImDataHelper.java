/*
 * Static shortcuts over DbImDataDal that open the database, run one operation on the imdata table
 * and close it again, so each call stands alone and callers never hold a connection. Lookups go
 * through find with a DbKeyValue built from the key.
 */
package com.ixrefen.client.localdb;

import android.content.Context;

public final class DbImDataHelper {
	public static final String IM_USER_LIST = "IM_USER_LIST"; //最近聊天用户列表
	public static final String IM_MSG = "IM_MSG"; //聊天消息
	public static final String IM_SYNC_TIME = "IM_SYNC_TIME"; //聊天消息同步时间

	public static boolean contain(Context context, String key){
		DbImDataDal db = new DbImDataDal(context);
		db.openDB();
		DbKeyValue tmpCon = new DbKeyValue(key,null,null);
		DbKeyValue result = db.find(tmpCon);
		db.closeDB();
		return result == null ? false : true;
	}

	public static DbKeyValue get(Context context, String key){
		DbImDataDal db = new DbImDataDal(context);
		db.openDB();
		DbKeyValue tmpCon = new DbKeyValue(key,null,null);
		DbKeyValue result = db.find(tmpCon);
		db.closeDB();
		return result;
	}

	/**
	 * Inserts only when no row with this key exists; an existing value is left unchanged rather
	 * than replaced.
	 */
	public static void add(Context context, String key, String value){
		DbImDataDal db = new DbImDataDal(context);
		db.openDB();
		DbKeyValue tmpCon = new DbKeyValue(key,value,null);
		DbKeyValue result = db.find(tmpCon);
		if(result == null){
			db.add(tmpCon);
		}
		db.closeDB();
	}

	public static void delete(Context context, String key){
		DbImDataDal db = new DbImDataDal(context);
		db.openDB();
		DbKeyValue tmpCon = new DbKeyValue(key,null,null);
		DbKeyValue result = db.find(tmpCon);
		if(result != null){
			db.delete(tmpCon);
		}
		db.closeDB();
	}

	/**
	 * There is no find first: if the key is absent, nothing is written, since update only changes
	 * matching rows.
	 */
	public static void update(Context ctx, String key, String value) {
		DbImDataDal db = new DbImDataDal(ctx);
		db.openDB();
		DbKeyValue tmpCon = new DbKeyValue();
		tmpCon.key = key;
		tmpCon.value = value;
		db.update(tmpCon);
		db.closeDB();
	}

}
