/*
 * Keeps one lazily opened database, master and session for the app, all created on first demand
 * from whatever context is passed. The raw SQLite handles come from the same helper. Extra
 * sessions over another named database can also be opened.
 */
package com.fenrevia.puleysmart.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * 
 *greenDAO 数据库管理操作类，负责数据库、表单的创建，打开，关闭
 * 
 */
public class DbManager {
	private static DbManager mDbManager = null;
	private Database database;
	private static final String DB_NAME = "puleysmart.db";
	private DaoMaster mDaoMaster;
	private DaoSession mDaoSession;
	private DaoMaster.OpenHelper mDevOpenHelper;

	public DbManager() {

	}

	/**
	 * Double-checked creation on the class lock, the same lock that getDaoMaster and getDaoSession
	 * use.
	 */
	public static DbManager getInstance() {
		if (mDbManager == null) {
			synchronized (DbManager.class) {
				if (mDbManager == null) {
					mDbManager = new DbManager();
				}
			}
		}
		return mDbManager;
	}

	/**
	 * 是否使用加密
	 */
	public static final boolean ENCRYPTED = true;

	/**
	 * Opens the master first when needed, since that is what sets the helper; the context only
	 * matters on that first call.
	 */
	public SQLiteDatabase getReadableDatabase(Context context) {
		if (mDevOpenHelper == null) {
			getDaoMaster(context);
		}
		return mDevOpenHelper.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase(Context context) {
		if (mDevOpenHelper == null) {
			getDaoMaster(context);
		}
		return mDevOpenHelper.getWritableDatabase();
	}

	/**
	 * Double-checked creation: only the first caller opens the database, through MyOpenHelper,
	 * which the database getters use too. Later calls reuse the same master whatever context they pass.
	 */
	public DaoMaster getDaoMaster(Context context) {

		if (mDaoMaster == null) {
			synchronized (DbManager.class) {
				if (mDaoMaster == null) {
					MyOpenHelper helper = new MyOpenHelper(context, DB_NAME, null);
					mDevOpenHelper = helper;
					mDaoMaster = new DaoMaster(helper.getWritableDatabase());
				}
			}
		}
		return mDaoMaster;
	}

	/**
	 * Builds one session from the shared master and returns that same session to every later
	 * caller.
	 */
	public DaoSession getDaoSession(Context context) {

		if (mDaoSession == null) {
			synchronized (DbManager.class) {
				if (mDaoSession == null) {
					mDaoSession = getDaoMaster(context).newSession();
				}
			}
		}
		return mDaoSession;
	}

	/**
	 * Opens a new helper for the named database on each call and returns a fresh session; the
	 * handle overwrites the field, so closeDB afterwards closes this latest one, not the database
	 * behind getDaoMaster.
	 */
	public DaoSession getDaoSessionWithDB(Context context, String name) {
		database = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
		return new DaoMaster(database).newSession();
	}

	public void closeDB() {
		if (database != null)
			database.close();
	}
}
