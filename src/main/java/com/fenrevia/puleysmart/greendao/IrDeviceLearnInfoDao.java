/*
 * Maps IrDeviceLearnInfo objects, each a key name and code for one IR device, to
 * IR_DEVICE_LEARN_INFO rows and back for greenDAO's AbstractDao. Properties, createTable,
 * bindValues and readEntity share one column order: _id, IR_ID, KEY_NAME, CODE. The unique index
 * on (IR_ID, KEY_NAME) lets each device hold one code per key name, and all columns except _id are
 * nullable text.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.IrDeviceLearnInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IR_DEVICE_LEARN_INFO".
 * A learned custom key of an IR device.
*/
public class IrDeviceLearnInfoDao extends AbstractDao<IrDeviceLearnInfo, Long> {

    public static final String TABLENAME = "IR_DEVICE_LEARN_INFO";

    /**
     * Properties of entity IrDeviceLearnInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IrId = new Property(1, String.class, "irId", false, "IR_ID");
        public final static Property KeyName = new Property(2, String.class, "keyName", false, "KEY_NAME");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
    }


    public IrDeviceLearnInfoDao(DaoConfig config) {
        super(config);
    }

    public IrDeviceLearnInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is the rowid alias, so an insert with no id gets a fresh one. With the index below,
        // a second code for the same device and key name conflicts, while SQLite treats rows whose
        // IR_ID or KEY_NAME is NULL as distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"IR_DEVICE_LEARN_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IR_ID\" TEXT," + // 1: irId
                "\"KEY_NAME\" TEXT," + // 2: keyName
                "\"CODE\" TEXT);"); // 3: code
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_IR_DEVICE_LEARN_INFO_IR_ID_KEY_NAME ON \"IR_DEVICE_LEARN_INFO\"" +
                " (\"IR_ID\" ASC,\"KEY_NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IR_DEVICE_LEARN_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IrDeviceLearnInfo entity) {
        // Clearing first makes null fields bind as NULL instead of keeping the previous entity's
        // values in the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String irId = entity.getIrId();
        if (irId != null) {
            stmt.bindString(2, irId);
        }
 
        String keyName = entity.getKeyName();
        if (keyName != null) {
            stmt.bindString(3, keyName);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IrDeviceLearnInfo entity) {
        // Same binding as above, for the Android statement type; change both together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String irId = entity.getIrId();
        if (irId != null) {
            stmt.bindString(2, irId);
        }
 
        String keyName = entity.getKeyName();
        if (keyName != null) {
            stmt.bindString(3, keyName);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IrDeviceLearnInfo readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, not empty strings.
        IrDeviceLearnInfo entity = new IrDeviceLearnInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // irId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // keyName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // code
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IrDeviceLearnInfo entity, int offset) {
        // Refreshes an existing object in place, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIrId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKeyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IrDeviceLearnInfo entity, long rowId) {
        // The rowid from the insert is the new key and is written back to the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IrDeviceLearnInfo entity) {
        // A null entity yields null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IrDeviceLearnInfo entity) {
        // A null id marks an entity not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because each field has a setter, which in-place refresh needs.
        return true;
    }
    
}
