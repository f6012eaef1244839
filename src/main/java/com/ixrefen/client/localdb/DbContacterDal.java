/*
 * Reads and writes rows of the contacter table through the db opened by DbBase.openDB, so openDB
 * must run first and closeDB afterwards. Rows are keyed by typeId: update, delete and filtered
 * reads all match on it. getCursor picks the query, findList turns the cursor into DbContacter
 * objects and closes it, and find keeps only the first of those.
 */
package com.ixrefen.client.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixrefen.common.Ext;

import java.util.ArrayList;
import java.util.List;

public class DbContacterDal extends DbBase<DbContacter> {

	public DbContacterDal(Context context) {
		super(context);
	}


	public void add(DbContacter obj) {
        // The first value is null so SQLite assigns the next _id; the eight placeholders that
        // follow match the contacter column order in DBHelper.
        db.execSQL(
            "INSERT INTO contacter VALUES(null, ?, ?,?,?,?,?,?,?)",
            new Object[]{ obj.typeId, obj.name,obj.companyId,obj.companyName,obj.adress,obj.email,obj.mobile, obj.tag });
	}


	/**
	 * Only the name column is written, and every row whose typeId matches is changed.
	 */
	public void update(DbContacter obj) {
        ContentValues cv = new ContentValues();
        cv.put("name", obj.name);
        db.update("contacter", cv,
            "typeId = ?", new String[] { obj.typeId });
	}


	public boolean delete(DbContacter obj) {
        return db.delete("contacter",
        		"typeId = ?", new String[] { String.valueOf(obj.typeId) }) > 0;
	}

	public DbContacter find(DbContacter obj){
		DbContacter result = null;
		List<DbContacter> list = findList(obj);
		if(Ext.isNotNullOrEmpty(list)){
			result = list.get(0);
		}
		return result;
	}


	public List<DbContacter> findList(DbContacter obj) {
		List<DbContacter> persons = new ArrayList<DbContacter>();

		Cursor c = getCursor(obj);
        // The cursor starts before the first row, so moveToNext both advances and ends the loop
        // when the rows run out.
        while (c.moveToNext()) {
        	DbContacter person = new DbContacter();
            person._id = c.getInt(c.getColumnIndex("_id"));
            person.typeId = c.getString(c.getColumnIndex("typeId"));
            person.name = c.getString(c.getColumnIndex("name"));
            person.companyId = c.getString(c.getColumnIndex("companyId"));
            person.companyName = c.getString(c.getColumnIndex("companyName"));
            person.adress = c.getString(c.getColumnIndex("adress"));
            person.email = c.getString(c.getColumnIndex("email"));
            person.mobile = c.getString(c.getColumnIndex("mobile"));
            person.tag = c.getString(c.getColumnIndex("tag"));
            persons.add(person);
        }
        c.close();
        return persons;
	}

	public Cursor getCursor(DbContacter obj) {
		Cursor cur = null;
		if(obj == null || Ext.isNullOrEmpty(obj.typeId)){
			cur = db.rawQuery(
					"SELECT * FROM contacter", null);
		}else{
			cur = db.rawQuery(
					"SELECT * FROM contacter WHERE typeId=? ORDER BY _id", new String[]{obj.typeId});
		}
		return cur;
	}

	/**
	 * 删除所有记录
	 */
	public void deleteAll(){
	    db.execSQL("delete from contacter");
	}
}
