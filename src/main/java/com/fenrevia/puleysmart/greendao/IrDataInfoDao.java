/*
 * Maps IrDataInfo objects to the IR_DATA_INFO table, and creates or drops that table and its
 * unique index. Its id is a nullable Long stored in _id. An unsaved object binds no key, SQLite
 * assigns the row id on insert, and updateKeyAfterInsert copies it back. hasKey tells the two
 * states apart, and the bind and read methods share the column order fixed by the Property
 * ordinals.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.IrDataInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IR_DATA_INFO".
*/
public class IrDataInfoDao extends AbstractDao<IrDataInfo, Long> {

    public static final String TABLENAME = "IR_DATA_INFO";

    /**
     * Properties of entity IrDataInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to the column _id while the other properties use upper-case column names;
         * queries must use these column names, not the field names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Iid = new Property(1, String.class, "iid", false, "IID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Modeid = new Property(3, String.class, "modeid", false, "MODEID");
        public final static Property Keyvalue = new Property(4, String.class, "keyvalue", false, "KEYVALUE");
    }


    public IrDataInfoDao(DaoConfig config) {
        super(config);
    }
    
    public IrDataInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both statements below; with ifNotExists true, the table and the
        // index are each skipped when already present, e.g. CREATE TABLE IF NOT EXISTS
        // "IR_DATA_INFO" (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An _id declared INTEGER PRIMARY KEY is the table's rowid. The unique index allows only
        // one row per combination of IID, KEY and MODEID, so a second insert with the same three
        // values fails. SQLite treats NULLs as distinct in such an index, so rows with any of the
        // three null never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"IR_DATA_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IID\" TEXT," + // 1: iid
                "\"KEY\" TEXT," + // 2: key
                "\"MODEID\" TEXT," + // 3: modeid
                "\"KEYVALUE\" TEXT);"); // 4: keyvalue
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_IR_DATA_INFO_IID_DESC_KEY_DESC_MODEID_DESC ON IR_DATA_INFO" +
                " (\"IID\" DESC,\"KEY\" DESC,\"MODEID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also drops its index, so no separate statement is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IR_DATA_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IrDataInfo entity) {
        // Clearing first keeps a null field from inheriting the previous entity's binding on a
        // reused statement; a null id leaves slot 1 NULL, so SQLite picks a new row id on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String iid = entity.getIid();
        if (iid != null) {
            stmt.bindString(2, iid);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String modeid = entity.getModeid();
        if (modeid != null) {
            stmt.bindString(4, modeid);
        }
 
        String keyvalue = entity.getKeyvalue();
        if (keyvalue != null) {
            stmt.bindString(5, keyvalue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IrDataInfo entity) {
        // Same binding as the DatabaseStatement overload above, but for an Android
        // SQLiteStatement; both must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String iid = entity.getIid();
        if (iid != null) {
            stmt.bindString(2, iid);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String modeid = entity.getModeid();
        if (modeid != null) {
            stmt.bindString(4, modeid);
        }
 
        String keyvalue = entity.getKeyvalue();
        if (keyvalue != null) {
            stmt.bindString(5, keyvalue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is checked for NULL, so an absent key reads as null rather than as a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IrDataInfo readEntity(Cursor cursor, int offset) {
        // Every column is null-checked, so each NULL becomes a null field; columns are read from
        // offset onward in Property order.
        IrDataInfo entity = new IrDataInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // iid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // modeid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // keyvalue
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IrDataInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModeid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyvalue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IrDataInfo entity, long rowId) {
        // Because _id is the rowid, the rowId returned by the insert is the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IrDataInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IrDataInfo entity) {
        // An object counts as stored once its id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
