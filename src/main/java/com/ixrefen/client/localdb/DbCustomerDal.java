/*
 * Maps DbCustomer objects to the customer table through the db field, so openDB has to run before
 * any call and closeDB after. typeId is the match key for update and delete and the only filter
 * getCursor applies. An object that is null or has no typeId reads the whole table. find returns
 * the first row of findList, or null when the list is empty.
 */
package com.ixrefen.client.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixrefen.common.Ext;

import java.util.ArrayList;
import java.util.List;

public class DbCustomerDal extends DbBase<DbCustomer> {

	public DbCustomerDal(Context context) {
		super(context);
	}


	public void add(DbCustomer obj) {
        // null takes the _id slot so SQLite generates it; the six values then follow DBHelper's
        // customer column order.
        db.execSQL(
            "INSERT INTO customer VALUES(null, ?, ?,?,?,?,?)",
            new Object[]{ obj.typeId, obj.name,obj.adress,obj.email,obj.mobile, obj.tag });
	}


	public void update(DbCustomer obj) {
        ContentValues cv = new ContentValues();
        cv.put("name", obj.name);
        db.update("customer", cv,
            "typeId = ?", new String[] { obj.typeId });
	}


	/**
	 * Returns true when at least one row was removed; all rows sharing the typeId are removed at
	 * once.
	 */
	public boolean delete(DbCustomer obj) {
        return db.delete("customer",
        		"typeId = ?", new String[] { String.valueOf(obj.typeId) }) > 0;
	}

	public DbCustomer find(DbCustomer obj){
		DbCustomer result = null;
		List<DbCustomer> list = findList(obj);
		if(Ext.isNotNullOrEmpty(list)){
			result = list.get(0);
		}
		return result;
	}


	public List<DbCustomer> findList(DbCustomer obj) {
		List<DbCustomer> persons = new ArrayList<DbCustomer>();

		Cursor c = getCursor(obj);
        while (c.moveToNext()) {
        	DbCustomer person = new DbCustomer();
            person._id = c.getInt(c.getColumnIndex("_id"));
            person.typeId = c.getString(c.getColumnIndex("typeId"));
            person.name = c.getString(c.getColumnIndex("name"));
            person.adress = c.getString(c.getColumnIndex("adress"));
            person.email = c.getString(c.getColumnIndex("email"));
            person.mobile = c.getString(c.getColumnIndex("mobile"));
            person.tag = c.getString(c.getColumnIndex("tag"));
            persons.add(person);
        }
        c.close();
        return persons;
	}

	/**
	 * The caller owns the returned cursor; findList closes it after reading.
	 */
	public Cursor getCursor(DbCustomer obj) {
		Cursor cur = null;
		if(obj == null || Ext.isNullOrEmpty(obj.typeId)){
			cur = db.rawQuery(
					"SELECT * FROM customer", null);
		}else{
			cur = db.rawQuery(
					"SELECT * FROM customer WHERE typeId=? ORDER BY _id", new String[]{obj.typeId});
		}
		return cur;
	}

	/**
	 * 删除所有记录
	 */
	public void deleteAll(){
	    db.execSQL("delete from customer");
	}
}
