/*
 * Maps ModelInfo objects to a three-column SQLite table for greenDAO's AbstractDao: bindValues
 * fills insert and update statements, readEntity and readKey rebuild objects from cursor rows, and
 * updateKeyAfterInsert copies the assigned row id back into the entity. A unique index on MODEL_ID
 * allows one row per model id string.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.ModelInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MODEL_INFO".
 * A remote model (code table) known to the app.
*/
public class ModelInfoDao extends AbstractDao<ModelInfo, Long> {

    public static final String TABLENAME = "MODEL_INFO";

    /**
     * Properties of entity ModelInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor offsets; bind indexes are one higher, so name at ordinal 2 binds at
         * index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ModelId = new Property(1, String.class, "modelId", false, "MODEL_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }


    public ModelInfoDao(DaoConfig config) {
        super(config);
    }

    public ModelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Used for both statements, so a repeated call with ifNotExists true does nothing instead
        // of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Inserting a second row with an existing MODEL_ID violates the unique index; rows whose
        // MODEL_ID is NULL do not conflict with each other in SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"MODEL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MODEL_ID\" TEXT," + // 1: modelId
                "\"NAME\" TEXT);"); // 2: name
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MODEL_INFO_MODEL_ID ON \"MODEL_INFO\"" +
                " (\"MODEL_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODEL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ModelInfo entity) {
        // Clearing first means a null modelId or name is stored as NULL instead of reusing a value
        // left bound on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the key unbound so SQLite assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String modelId = entity.getModelId();
        if (modelId != null) {
            stmt.bindString(2, modelId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /**
     * SQLiteStatement twin of the method above; both must keep the same column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ModelInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String modelId = entity.getModelId();
        if (modelId != null) {
            stmt.bindString(2, modelId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's columns, which begin at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ModelInfo readEntity(Cursor cursor, int offset) {
        // modelId and name come back null when their columns hold NULL.
        ModelInfo entity = new ModelInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // modelId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ModelInfo entity, int offset) {
        // Refreshes an existing instance in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModelId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ModelInfo entity, long rowId) {
        // Writes the insert's rowid into the entity so later updates and deletes by key find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ModelInfo entity) {
        // A null entity and an unsaved one both give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ModelInfo entity) {
        // A null id means the entity has not been inserted; the entity itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Enables key-based updates in AbstractDao.
        return true;
    }
    
}
