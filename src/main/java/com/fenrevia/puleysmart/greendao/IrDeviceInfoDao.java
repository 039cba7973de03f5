/*
 * Maps IrDeviceInfo objects to IR_DEVICE_INFO rows and back for greenDAO's AbstractDao, following
 * one column order in Properties, createTable, bindValues and readEntity. A row ties an IR device
 * to a family and, by remoteUuid, to the remote it belongs to. DaoHelper rewrites all of a
 * family's rows at once and reads them back grouped by remoteUuid. The unique index on (FAMILY_ID,
 * IR_ID) allows one row per device id within a family, and irId and type are plain ints stored in
 * NOT NULL columns.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.IrDeviceInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IR_DEVICE_INFO".
 * An IR device of a cached remote centre (remoteUuid), see IrRemoteInfo.
*/
public class IrDeviceInfoDao extends AbstractDao<IrDeviceInfo, Long> {

    public static final String TABLENAME = "IR_DEVICE_INFO";

    /**
     * Properties of entity IrDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
        public final static Property RemoteUuid = new Property(2, String.class, "remoteUuid", false, "REMOTE_UUID");
        /**
         * irId and type use int, not a boxed type, so they cannot be null and their columns are
         * NOT NULL.
         */
        public final static Property IrId = new Property(3, int.class, "irId", false, "IR_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property ModelId = new Property(6, String.class, "modelId", false, "MODEL_ID");
        public final static Property KeySquency = new Property(7, String.class, "keySquency", false, "KEY_SQUENCY");
    }


    public IrDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public IrDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" as INTEGER PRIMARY KEY is the rowid, so a row inserted without an id gets a fresh
        // one. The index after it makes a second row with the same family and device id a
        // conflict, which insertOrReplace settles by replacing the old row.
        db.execSQL("CREATE TABLE " + constraint + "\"IR_DEVICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FAMILY_ID\" TEXT," + // 1: familyId
                "\"REMOTE_UUID\" TEXT," + // 2: remoteUuid
                "\"IR_ID\" INTEGER NOT NULL," + // 3: irId
                "\"NAME\" TEXT," + // 4: name
                "\"TYPE\" INTEGER NOT NULL," + // 5: type
                "\"MODEL_ID\" TEXT," + // 6: modelId
                "\"KEY_SQUENCY\" TEXT);"); // 7: keySquency
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_IR_DEVICE_INFO_FAMILY_ID_IR_ID ON \"IR_DEVICE_INFO\"" +
                " (\"FAMILY_ID\" ASC,\"IR_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IR_DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IrDeviceInfo entity) {
        // Clearing resets every parameter to NULL, so a null string field skipped below is stored
        // as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
 
        String remoteUuid = entity.getRemoteUuid();
        if (remoteUuid != null) {
            stmt.bindString(3, remoteUuid);
        }
        // The int fields are always bound, since they have no null case; a device id of 0 is
        // stored as 0.
        stmt.bindLong(4, entity.getIrId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getType());
 
        String modelId = entity.getModelId();
        if (modelId != null) {
            stmt.bindString(7, modelId);
        }
 
        String keySquency = entity.getKeySquency();
        if (keySquency != null) {
            stmt.bindString(8, keySquency);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IrDeviceInfo entity) {
        // Same binding as the overload above, for the Android statement type; the two must stay
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
 
        String remoteUuid = entity.getRemoteUuid();
        if (remoteUuid != null) {
            stmt.bindString(3, remoteUuid);
        }
        stmt.bindLong(4, entity.getIrId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getType());
 
        String modelId = entity.getModelId();
        if (modelId != null) {
            stmt.bindString(7, modelId);
        }
 
        String keySquency = entity.getKeySquency();
        if (keySquency != null) {
            stmt.bindString(8, keySquency);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IrDeviceInfo readEntity(Cursor cursor, int offset) {
        // Text columns map NULL to null, while irId and type are read with getInt directly, as
        // their columns are NOT NULL.
        IrDeviceInfo entity = new IrDeviceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // familyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteUuid
            cursor.getInt(offset + 3), // irId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // modelId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // keySquency
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IrDeviceInfo entity, int offset) {
        // Refreshes an existing object's fields in place, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemoteUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIrId(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setModelId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setKeySquency(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IrDeviceInfo entity, long rowId) {
        // The rowid SQLite returns is the new _id and is set on the entity, so later updates and
        // deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IrDeviceInfo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IrDeviceInfo entity) {
        // A null id means the entity is not stored yet; DaoHelper makes new rows with a null id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because each field has a setter, which the in-place readEntity needs.
        return true;
    }
    
}
