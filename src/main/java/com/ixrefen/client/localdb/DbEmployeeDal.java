/*
 * Data access for the employee table, working on the db opened by DbBase.openDB. typeId is the row
 * key: add inserts positionally, update rewrites name, and delete removes matching rows. Reads go
 * from getCursor through findList to find. When a typeId is given, rows come back in _id order, so
 * find yields the earliest inserted match.
 */
package com.ixrefen.client.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixrefen.common.Ext;

import java.util.ArrayList;
import java.util.List;

public class DbEmployeeDal extends DbBase<DbEmployee> {

	public DbEmployeeDal(Context context) {
		super(context);
	}


	/**
	 * A positional insert: null lets SQLite assign _id, and the five values follow the employee
	 * column order set in DBHelper.
	 */
	public void add(DbEmployee obj) {
        db.execSQL(
            "INSERT INTO employee VALUES(null, ?, ?,?,?,?)",
            new Object[]{ obj.typeId, obj.name,obj.deparmentId,obj.deparmentName, obj.tag });
	}


	public void update(DbEmployee obj) {
        ContentValues cv = new ContentValues();
        cv.put("name", obj.name);
        db.update("employee", cv,
            "typeId = ?", new String[] { obj.typeId });
	}


	public boolean delete(DbEmployee obj) {
        return db.delete("employee",
        		"typeId = ?", new String[] { String.valueOf(obj.typeId) }) > 0;
	}

	public DbEmployee find(DbEmployee obj){
		DbEmployee result = null;
		List<DbEmployee> list = findList(obj);
		if(Ext.isNotNullOrEmpty(list)){
			result = list.get(0);
		}
		return result;
	}


	/**
	 * Column indexes are looked up by name for each row, so the mapping does not depend on column
	 * position; the cursor is closed before returning.
	 */
	public List<DbEmployee> findList(DbEmployee obj) {
		List<DbEmployee> persons = new ArrayList<DbEmployee>();

		Cursor c = getCursor(obj);
        while (c.moveToNext()) {
        	DbEmployee person = new DbEmployee();
            person._id = c.getInt(c.getColumnIndex("_id"));
            person.typeId = c.getString(c.getColumnIndex("typeId"));
            person.name = c.getString(c.getColumnIndex("name"));
            person.deparmentId = c.getString(c.getColumnIndex("deparmentId"));
            person.deparmentName = c.getString(c.getColumnIndex("deparmentName"));
            person.tag = c.getString(c.getColumnIndex("tag"));
            persons.add(person);
        }
        c.close();
        return persons;
	}

	public Cursor getCursor(DbEmployee obj) {
		Cursor cur = null;
		if(obj == null || Ext.isNullOrEmpty(obj.typeId)){
			cur = db.rawQuery(
					"SELECT * FROM employee", null);
		}else{
			cur = db.rawQuery(
					"SELECT * FROM employee WHERE typeId=? ORDER BY _id", new String[]{obj.typeId});
		}
		return cur;
	}

	/**
	 * 删除所有记录
	 */
	public void deleteAll(){
	    db.execSQL("delete from employee");
	}
}
