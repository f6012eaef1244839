package com.ixrefen.client.localdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * db stays null until openDB is called. Each openDB call builds a new DBHelper and connection.
 */
public abstract class DbBase<T extends DbTable> {
	private DBHelper helper;
	public SQLiteDatabase db;
	private Context context;

	public DbBase(Context context) {
		this.context = context;
	}

	/**
	 * 数据库初始化
	 */
	public void openDB() {
		this.helper = new DBHelper(context);
		// The first writable open may run onCreate or onUpgrade before returning.
		this.db = helper.getWritableDatabase();
	}

	/**
	 * 释放数据库资源
	 */
	public void closeDB() {
		// openDB must have been called first, because db is null until then.
		this.db.close();
	}

	/**
	 * 新增记录
	 * @param obj
	 */
	public abstract void add(T obj);

	/**
	 * 修改记录
	 * @param obj
	 */
	public abstract void update(T obj);

	/**
	 * 删除单条记录
	 * @param con 条件
	 */
	public abstract boolean delete(T con);

	/**
	 * 删除所有记录
	 */
	public abstract void deleteAll();

	/**
	 * 查询单条记录
	 * @param con 条件
	 * @return 如果结果为空返回null
	 */
	public abstract T find(T con);

	/**
	 * 查询多条记录
	 * @param con 条件
	 */
	public abstract List<T> findList(T con);

	/**
	 * 查询记录—生成cursor
	 * @param con 条件
	 */
	public abstract Cursor getCursor(T con);
}
