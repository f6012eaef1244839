/*
 * Builds and opens the local SQLite database through the platform SQLiteOpenHelper lifecycle. The
 * same createSchema routine runs both when the file is first created and when its stored version
 * differs. Each statement in it is guarded by IF NOT EXISTS, so an upgrade only adds tables that
 * are missing. Tables that already exist keep their old columns and rows.
 */
package com.ixrefen.client.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ixrefen2.db and creates six local tables: viewuser, dictionary, imdata, employee,
 * customer and contacter.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ixrefen2.db";
	/**
	 * Raising this above the version stored in an existing file makes the helper call onUpgrade
	 * the next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 3;

	public DBHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	//数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		createSchema(db);
	}

	//系统发现现有数据库版本与DATABASE_VERSION不同时会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createSchema(db);
	}

	/**
	 * Every table starts with an autoincrement _id. The Dal classes insert with positional VALUES
	 * lists that follow the column order written here, so reordering or adding columns means
	 * changing those inserts too.
	 */
	private void createSchema(SQLiteDatabase db){

		//viewuser
		String sql = "CREATE TABLE IF NOT EXISTS viewuser(_id INTEGER PRIMARY KEY AUTOINCREMENT, typeId VARCHAR, name VARCHAR,tag VARCHAR)";
		db.execSQL(sql);

		//dictionary
		sql = "CREATE TABLE IF NOT EXISTS dictionary(_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, value VARCHAR,tag VARCHAR)";
		db.execSQL(sql);

		//imdata
		sql = "CREATE TABLE IF NOT EXISTS imdata(_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, value VARCHAR,tag VARCHAR)";
		db.execSQL(sql);

		//employee
		sql = "CREATE TABLE IF NOT EXISTS employee(_id INTEGER PRIMARY KEY AUTOINCREMENT, typeId VARCHAR, name VARCHAR,deparmentId VARCHAR, deparmentName VARCHAR,tag VARCHAR)";
		db.execSQL(sql);

		//customer
		sql = "CREATE TABLE IF NOT EXISTS customer(_id INTEGER PRIMARY KEY AUTOINCREMENT, typeId VARCHAR, name VARCHAR, adress VARCHAR, email VARCHAR,mobile VARCHAR,tag VARCHAR)";
		db.execSQL(sql);

		//contacter
		sql = "CREATE TABLE IF NOT EXISTS contacter(_id INTEGER PRIMARY KEY AUTOINCREMENT, typeId VARCHAR, name VARCHAR, companyId VARCHAR, companyName VARCHAR, adress VARCHAR, email VARCHAR,mobile VARCHAR,tag VARCHAR)";
		db.execSQL(sql);
	}


	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
