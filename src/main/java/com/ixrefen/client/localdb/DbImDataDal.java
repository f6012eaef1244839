/*
 * Stores key/value pairs with an optional tag in the imdata table, using the db opened by
 * DbBase.openDB. update and delete match on key alone, while getCursor can filter by key, by tag
 * or by both. findList copies each row into a DbKeyValue and closes the cursor, and find returns
 * its first element or null.
 */
package com.ixrefen.client.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixrefen.common.Ext;

import java.util.ArrayList;
import java.util.List;

public class DbImDataDal extends DbBase<DbKeyValue> {

	public DbImDataDal(Context context) {
		super(context);
	}


	public void add(DbKeyValue obj) {
        db.execSQL(
            "INSERT INTO imdata VALUES(null, ?, ?,?)",
            new Object[]{ obj.key, obj.value, obj.tag });
	}


	/**
	 * Both value and tag are overwritten on every row with this key, so a null tag in obj is
	 * stored as NULL.
	 */
	public void update(DbKeyValue obj) {
        ContentValues cv = new ContentValues();
        cv.put("value", obj.value);
        cv.put("tag", obj.tag);
        db.update("imdata", cv,
            "key = ?", new String[] { obj.key });
	}


	public boolean delete(DbKeyValue obj) {
        return db.delete("imdata",
        		"key = ?", new String[] { String.valueOf(obj.key) }) > 0;
	}

	public DbKeyValue find(DbKeyValue obj){
		DbKeyValue result = null;
		List<DbKeyValue> list = findList(obj);
		if(Ext.isNotNullOrEmpty(list)){
			result = list.get(0);
		}
		return result;
	}


	public List<DbKeyValue> findList(DbKeyValue obj) {
		List<DbKeyValue> list = new ArrayList<DbKeyValue>();

		Cursor c = getCursor(obj);
        while (c.moveToNext()) {
        	DbKeyValue data = new DbKeyValue();
            data._id = c.getInt(c.getColumnIndex("_id"));
            data.key = c.getString(c.getColumnIndex("key"));
            data.value = c.getString(c.getColumnIndex("value"));
            data.tag = c.getString(c.getColumnIndex("tag"));
            list.add(data);
        }
        c.close();
        return list;
	}

	public Cursor getCursor(DbKeyValue obj) {
		Cursor cur = null;
		// obj must not be null here. There are four cases: with both empty, all rows are read;
		// with only key set, e.g. "IM_MSG" and no tag, the query is WHERE key=?; with only tag
		// set, it is WHERE tag=?; with both set, both must match.
		if(Ext.isNullOrEmpty(obj.key) && Ext.isNullOrEmpty(obj.tag)){
			cur = db.rawQuery(
					"SELECT * FROM imdata", null);
		}else if(Ext.isNullOrEmpty(obj.tag)){
			cur = db.rawQuery(
					"SELECT * FROM imdata WHERE key=? ORDER BY _id", new String[]{obj.key});
		}else if(Ext.isNullOrEmpty(obj.key)){
			cur = db.rawQuery(
					"SELECT * FROM imdata WHERE tag=? ORDER BY _id", new String[]{obj.tag});
		}else{
			cur = db.rawQuery(
					"SELECT * FROM imdata WHERE key=? AND tag=? ORDER BY _id", new String[]{obj.key, obj.tag});
		}
		return cur;
	}

	/**
	 * 删除所有记录
	 */
	public void deleteAll(){
	    db.execSQL("delete from imdata");
	}
}
