/*
 * Maps IrRemoteInfo objects to rows of an SQLite table through greenDAO's AbstractDao, which calls
 * the hooks here. bindValues copies an entity's fields into a prepared statement for insert or
 * update. readEntity and readKey turn a cursor row back into an object, and updateKeyAfterInsert
 * writes the new row id into the entity. Column positions are fixed by the Properties ordinals, so
 * the CREATE statement, the bind indexes and the cursor offsets must change together.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.IrRemoteInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IR_REMOTE_INFO".
 * An IR remote centre of a family, cached from getRemote (DaoHelper.insertIrRemoteData).
*/
public class IrRemoteInfoDao extends AbstractDao<IrRemoteInfo, Long> {

    /**
     * Table name shared by the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "IR_REMOTE_INFO";

    /**
     * Properties of entity IrRemoteInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the CREATE statement and its offset in a cursor
         * row; the statement bind index is ordinal plus one, so fwVer at ordinal 7 binds at index
         * 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
        /**
         * Declared as int, so its column is NOT NULL and is read with getInt without a null check;
         * Online works the same way.
         */
        public final static Property RemoteId = new Property(2, int.class, "remoteId", false, "REMOTE_ID");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Mac = new Property(4, String.class, "mac", false, "MAC");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Online = new Property(6, int.class, "online", false, "ONLINE");
        public final static Property FwVer = new Property(7, String.class, "fwVer", false, "FW_VER");
    }


    public IrRemoteInfoDao(DaoConfig config) {
        super(config);
    }

    public IrRemoteInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into both the table and the index statement, so with ifNotExists
        // true a repeated call leaves an existing schema alone instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, an alias of SQLite's rowid, so an insert without an id gets
        // one assigned; the unique index then rejects a second row with the same FAMILY_ID and
        // REMOTE_ID, though SQLite treats rows with a NULL FAMILY_ID as distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"IR_REMOTE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FAMILY_ID\" TEXT," + // 1: familyId
                "\"REMOTE_ID\" INTEGER NOT NULL," + // 2: remoteId
                "\"UUID\" TEXT," + // 3: uuid
                "\"MAC\" TEXT," + // 4: mac
                "\"NAME\" TEXT," + // 5: name
                "\"ONLINE\" INTEGER NOT NULL," + // 6: online
                "\"FW_VER\" TEXT);"); // 7: fwVer
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_IR_REMOTE_INFO_FAMILY_ID_REMOTE_ID ON \"IR_REMOTE_INFO\"" +
                " (\"FAMILY_ID\" ASC,\"REMOTE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IR_REMOTE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IrRemoteInfo entity) {
        // The statement is reused between inserts, so old values are cleared first; a null field
        // is then left unbound and stored as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id, index 1 stays unbound, SQLite picks the rowid, and updateKeyAfterInsert
        // stores it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
        // remoteId and online are primitives and are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getRemoteId());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(5, mac);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        stmt.bindLong(7, entity.getOnline());
 
        String fwVer = entity.getFwVer();
        if (fwVer != null) {
            stmt.bindString(8, fwVer);
        }
    }

    /**
     * Same binding for Android's SQLiteStatement; both overloads must keep the same column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IrRemoteInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
        stmt.bindLong(3, entity.getRemoteId());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(5, mac);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        stmt.bindLong(7, entity.getOnline());
 
        String fwVer = entity.getFwVer();
        if (fwVer != null) {
            stmt.bindString(8, fwVer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, nonzero when they follow another
        // table's columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IrRemoteInfo readEntity(Cursor cursor, int offset) {
        // Builds a new object from eight consecutive columns starting at offset, turning SQL NULL
        // into null for each nullable field.
        IrRemoteInfo entity = new IrRemoteInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // familyId
            cursor.getInt(offset + 2), // remoteId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mac
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.getInt(offset + 6), // online
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // fwVer
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IrRemoteInfo entity, int offset) {
        // Overwrites every field of an existing instance, so an entity already held in memory is
        // refreshed without creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemoteId(cursor.getInt(offset + 2));
        entity.setUuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOnline(cursor.getInt(offset + 6));
        entity.setFwVer(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IrRemoteInfo entity, long rowId) {
        // Receives the rowid SQLite gave the inserted row, for example 7, sets it as the entity's
        // id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IrRemoteInfo entity) {
        // Gives null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IrRemoteInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update rows of this entity by key.
        return true;
    }
    
}
