/*
 * Maps AirDataInfo entities to the SQLite table AIR_DATA_INFO for greenDAO. createTable builds the
 * table with a unique index over IID, MODEID and AIR_INDEX. The two bindValues methods write an
 * entity to statement positions 1 to 5, and the readEntity methods read it back from a cursor at a
 * given column offset. The Properties ordinals, the column order in createTable, the bind
 * positions and the cursor offsets must stay in the same order. The _id row id is the key, and it
 * is copied back into the entity after an insert.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.AirDataInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AIR_DATA_INFO".
 * One AC code of a model, keyed by IR device id, model id and table index (IrRemoteOperatorManager.getAirIndex).
*/
public class AirDataInfoDao extends AbstractDao<AirDataInfo, Long> {

    public static final String TABLENAME = "AIR_DATA_INFO";

    /**
     * Properties of entity AirDataInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Iid = new Property(1, String.class, "iid", false, "IID");
        public final static Property Modeid = new Property(2, String.class, "modeid", false, "MODEID");
        /**
         * The index property lives in column AIR_INDEX, because INDEX is an SQL keyword.
         */
        public final static Property Index = new Property(3, String.class, "index", false, "AIR_INDEX");
        public final static Property Code = new Property(4, String.class, "code", false, "CODE");
    }


    public AirDataInfoDao(DaoConfig config) {
        super(config);
    }

    public AirDataInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS clause is applied to both the table and its index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because of the unique index, an insert that repeats an existing IID, MODEID and
        // AIR_INDEX combination fails, so there is at most one code per IR device, model and
        // index.
        db.execSQL("CREATE TABLE " + constraint + "\"AIR_DATA_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IID\" TEXT," + // 1: iid
                "\"MODEID\" TEXT," + // 2: modeid
                "\"AIR_INDEX\" TEXT," + // 3: index
                "\"CODE\" TEXT);"); // 4: code
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AIR_DATA_INFO_IID_MODEID_AIR_INDEX ON \"AIR_DATA_INFO\"" +
                " (\"IID\" ASC,\"MODEID\" ASC,\"AIR_INDEX\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AIR_DATA_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AirDataInfo entity) {
        // Null fields are skipped, not bound, so clearing first makes them store NULL instead of a
        // value left from the previous entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the next row id, and
            // updateKeyAfterInsert then copies it into the entity.
            stmt.bindLong(1, id);
        }
 
        String iid = entity.getIid();
        if (iid != null) {
            stmt.bindString(2, iid);
        }
 
        String modeid = entity.getModeid();
        if (modeid != null) {
            stmt.bindString(3, modeid);
        }
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(4, index);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(5, code);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AirDataInfo entity) {
        // This mirrors the bindValues above for the platform SQLiteStatement; the two must stay
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String iid = entity.getIid();
        if (iid != null) {
            stmt.bindString(2, iid);
        }
 
        String modeid = entity.getModeid();
        if (modeid != null) {
            stmt.bindString(3, modeid);
        }
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(4, index);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(5, code);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the entity's first column in the cursor, so offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AirDataInfo readEntity(Cursor cursor, int offset) {
        AirDataInfo entity = new AirDataInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // iid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // modeid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // index
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // code
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AirDataInfo entity, int offset) {
        // Every field of the existing entity is overwritten, and a NULL column sets its field to
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModeid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIndex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AirDataInfo entity, long rowId) {
        // Gives a newly inserted entity its row id, which makes hasKey true from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AirDataInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AirDataInfo entity) {
        // This is false for an entity that was never inserted, because its id stays null until
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
