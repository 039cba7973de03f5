/*
 * Maps AirOperateInfo objects to rows of AIR_OPERATE_INFO and back for greenDAO's AbstractDao,
 * which calls these methods when it inserts, updates, loads or refreshes entities. Each of the ten
 * columns has a fixed position: Properties ordinal n is cursor column offset+n and statement
 * parameter n+1. createTable, bindValues and readEntity all list the columns in that same order,
 * so a column that is added or moved must change in all of them together. The _id column is the
 * key, and IR_ID carries a unique index, so the table holds at most one row per non-null IR device
 * id. Every value except the id is stored as text.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.AirOperateInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AIR_OPERATE_INFO".
 * Last panel state of one air conditioner, one row per IR device id.
*/
public class AirOperateInfoDao extends AbstractDao<AirOperateInfo, Long> {

    public static final String TABLENAME = "AIR_OPERATE_INFO";

    /**
     * Properties of entity AirOperateInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are the ordinal, the Java type, the entity field name, whether it
         * is the primary key, and the column name; the ordinal must match the column's place in
         * createTable and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IrId = new Property(1, String.class, "irId", false, "IR_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Onoff = new Property(3, String.class, "onoff", false, "ONOFF");
        public final static Property Temp = new Property(4, String.class, "temp", false, "TEMP");
        public final static Property Mode = new Property(5, String.class, "mode", false, "MODE");
        public final static Property Sweep = new Property(6, String.class, "sweep", false, "SWEEP");
        public final static Property Speed = new Property(7, String.class, "speed", false, "SPEED");
        public final static Property Key = new Property(8, String.class, "key", false, "KEY");
        public final static Property Temp_f = new Property(9, String.class, "temp_f", false, "TEMP_F");
    }


    public AirOperateInfoDao(DaoConfig config) {
        super(config);
    }

    public AirOperateInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table statement and the index statement get IF NOT
        // EXISTS, so calling this on a database that already has them is a no-op rather than an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY, so it is SQLite's rowid and a row inserted with no id gets
        // the next one; the unique index that follows rejects a second row with the same IR_ID,
        // though SQLite lets several rows have a NULL IR_ID.
        db.execSQL("CREATE TABLE " + constraint + "\"AIR_OPERATE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IR_ID\" TEXT," + // 1: irId
                "\"NAME\" TEXT," + // 2: name
                "\"ONOFF\" TEXT," + // 3: onoff
                "\"TEMP\" TEXT," + // 4: temp
                "\"MODE\" TEXT," + // 5: mode
                "\"SWEEP\" TEXT," + // 6: sweep
                "\"SPEED\" TEXT," + // 7: speed
                "\"KEY\" TEXT," + // 8: key
                "\"TEMP_F\" TEXT);"); // 9: temp_f
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AIR_OPERATE_INFO_IR_ID ON \"AIR_OPERATE_INFO\"" +
                " (\"IR_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AIR_OPERATE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AirOperateInfo entity) {
        // The statement is reused across entities; clearing first makes every field skipped below
        // for being null go in as SQL NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite picks the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String irId = entity.getIrId();
        if (irId != null) {
            stmt.bindString(2, irId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String onoff = entity.getOnoff();
        if (onoff != null) {
            stmt.bindString(4, onoff);
        }
 
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(5, temp);
        }
 
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(6, mode);
        }
 
        String sweep = entity.getSweep();
        if (sweep != null) {
            stmt.bindString(7, sweep);
        }
 
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(8, speed);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(9, key);
        }
 
        String temp_f = entity.getTemp_f();
        if (temp_f != null) {
            stmt.bindString(10, temp_f);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AirOperateInfo entity) {
        // Same binding as the DatabaseStatement overload above, for the plain Android statement
        // type; keep both in step when a column changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String irId = entity.getIrId();
        if (irId != null) {
            stmt.bindString(2, irId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String onoff = entity.getOnoff();
        if (onoff != null) {
            stmt.bindString(4, onoff);
        }
 
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(5, temp);
        }
 
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(6, mode);
        }
 
        String sweep = entity.getSweep();
        if (sweep != null) {
            stmt.bindString(7, sweep);
        }
 
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(8, speed);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(9, key);
        }
 
        String temp_f = entity.getTemp_f();
        if (temp_f != null) {
            stmt.bindString(10, temp_f);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor: 0 for a plain query, larger
        // when the row sits inside a wider result; the key is its first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AirOperateInfo readEntity(Cursor cursor, int offset) {
        // Fills the all-fields constructor in column order; a NULL column becomes a null field,
        // never an empty string.
        AirOperateInfo entity = new AirOperateInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // irId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // onoff
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // temp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sweep
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // speed
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // key
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // temp_f
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AirOperateInfo entity, int offset) {
        // Overwrites every field of an existing object in place, used when a cached entity is
        // refreshed from the database.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIrId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOnoff(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSweep(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSpeed(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setKey(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTemp_f(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AirOperateInfo entity, long rowId) {
        // Because _id is the rowid, the row id SQLite returns after an insert is the new key; it
        // is written back so the object can later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AirOperateInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AirOperateInfo entity) {
        // A null id means the object has not been stored yet, for example one just made in
        // DaoHelper.insertAirOperateData.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because every field has a setter, which allows the in-place readEntity above to
        // refresh entities.
        return true;
    }
    
}
