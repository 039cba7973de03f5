package com.fenrevia.puleysmart.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database (DbManager). Besides the DAO tables it makes the "formats" table, which FormatsInfoDao
 * reads but does not create. An upgrade keeps the rows and only adds missing tables.
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        createFormatsTable(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
        createFormatsTable(db);
    }

    private static void createFormatsTable(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + FormatsInfoDao.TABLENAME + "\" (" +
                "\"id\" INTEGER PRIMARY KEY NOT NULL,\"fid\" INTEGER NOT NULL,\"device_id\" INTEGER NOT NULL," +
                "\"format_name\" TEXT,\"format_string\" TEXT,\"c3rv\" TEXT,\"matchs\" TEXT);");
    }
}
