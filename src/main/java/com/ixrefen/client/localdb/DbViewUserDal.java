/*
 * Runs SQL against the viewuser table through the db handle inherited from DbBase. getCursor
 * chooses among four queries depending on which of typeId and tag are empty. findList drains that
 * cursor into DbViewUser objects and closes it, and find takes the first of them. Update and
 * delete match rows on typeId.
 */
package com.ixrefen.client.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixrefen.common.Ext;

import java.util.ArrayList;
import java.util.List;

public class DbViewUserDal extends DbBase<DbViewUser> {

	public DbViewUserDal(Context obj) {
		super(obj);
	}

	@Override
	public void add(DbViewUser obj) {
		Object[] params = new Object[] { obj.typeId, obj.name, obj.tag };
		// The values are positional, so the table's columns must run _id, typeId, name, tag; null
		// is passed for _id.
		db.execSQL("INSERT INTO viewuser VALUES(null, ?, ?,?)", params);
	}

	@Override
	public void update(DbViewUser obj) {
		ContentValues cv = new ContentValues();

		// Only name is written, so tag stays unchanged, and every row sharing this typeId is
		// updated.
		cv.put("name", obj.name);
		db.update("viewuser", cv, "typeId = ?",
				new String[] { obj.typeId });
	}

	@Override
	public boolean delete(DbViewUser obj) {
		// Returns true when at least one row with this typeId was removed.
		return db.delete("viewuser", "typeId = ?",
				new String[] { String.valueOf(obj.typeId) }) > 0;
	}

	@Override
	public DbViewUser find(DbViewUser obj) {
		DbViewUser result = null;
		List<DbViewUser> list = findList(obj);
		if (Ext.isNotNullOrEmpty(list)) {
			// For filtered queries this is the row with the lowest _id; with both filters empty
			// the order is not specified.
			result = list.get(0);
		}
		return result;
	}

	@Override
	public List<DbViewUser> findList(DbViewUser obj) {
		List<DbViewUser> persons = new ArrayList<DbViewUser>();

		Cursor c = getCursor(obj);
		while (c.moveToNext()) {
			DbViewUser person = new DbViewUser();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.typeId = c.getString(c.getColumnIndex("typeId"));
			person.name = c.getString(c.getColumnIndex("name"));
			person.tag = c.getString(c.getColumnIndex("tag"));
			persons.add(person);
		}
		// The cursor is closed here, so callers of getCursor outside findList must close it
		// themselves.
		c.close();
		return persons;
	}

	@Override
	public Cursor getCursor(DbViewUser obj) {
		Cursor cur = null;
		// For example, typeId "5" with an empty tag takes the typeId-only branch, and both empty
		// returns the whole table unordered.
		if (Ext.isNullOrEmpty(obj.typeId) && Ext.isNullOrEmpty(obj.tag)) {
			cur = db.rawQuery("SELECT * FROM viewuser ", null);
		} else {

			if (Ext.isNullOrEmpty(obj.tag)) {
				cur = db
						.rawQuery(
								"SELECT * FROM viewuser WHERE typeId=? ORDER BY _id",
								new String[] { obj.typeId });
			} else {
				if (Ext.isNullOrEmpty(obj.typeId)) {
					cur = db
							.rawQuery(
									"SELECT * FROM viewuser WHERE tag=? ORDER BY _id",
									new String[] { obj.tag });
				} else {
					cur = db
							.rawQuery(
									"SELECT * FROM viewuser WHERE typeId=? AND tag=? ORDER BY _id",
									new String[] { obj.typeId, obj.tag });
				}
			}

		}
		return cur;
	}

	@Override
	public void deleteAll() {
		db.execSQL("delete from viewuser ");
	}
}
