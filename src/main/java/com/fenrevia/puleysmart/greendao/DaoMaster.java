/*
 * Holds the database schema: it registers each DAO class so greenDAO builds its table
 * configuration, makes DaoSessions over one database, and creates or drops the tables. OpenHelper
 * creates the tables listed in createAllTables when the database file is first made. DevOpenHelper
 * answers any version change by dropping those tables and recreating them, which loses their
 * stored rows.
 */
package com.fenrevia.puleysmart.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs. The "formats" table has no createTable; MyOpenHelper makes it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes Android call onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AirDataInfoDao.createTable(db, ifNotExists);
        AirOperateInfoDao.createTable(db, ifNotExists);
        IrDataInfoDao.createTable(db, ifNotExists);
        IrDeviceInfoDao.createTable(db, ifNotExists);
        IrDeviceLearnInfoDao.createTable(db, ifNotExists);
        IrRemoteInfoDao.createTable(db, ifNotExists);
        ModelInfoDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AirDataInfoDao.dropTable(db, ifExists);
        AirOperateInfoDao.dropTable(db, ifExists);
        IrDataInfoDao.dropTable(db, ifExists);
        IrDeviceInfoDao.dropTable(db, ifExists);
        IrDeviceLearnInfoDao.dropTable(db, ifExists);
        IrRemoteInfoDao.dropTable(db, ifExists);
        ModelInfoDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registered class gets a DaoConfig in daoConfigMap, from which new sessions build
        // their DAOs; a DAO left out here has no config in any session.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AirDataInfoDao.class);
        registerDaoClass(AirOperateInfoDao.class);
        registerDaoClass(FormatsInfoDao.class);
        registerDaoClass(IrDataInfoDao.class);
        registerDaoClass(IrDeviceInfoDao.class);
        registerDaoClass(IrDeviceLearnInfoDao.class);
        registerDaoClass(IrRemoteInfoDao.class);
        registerDaoClass(ModelInfoDao.class);
        registerDaoClass(UserInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false means no IF NOT EXISTS, which is fine because onCreate runs only for a new
            // database file.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // ifExists is true so that tables missing from the old database do not make the drop
            // fail before onCreate rebuilds them.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
