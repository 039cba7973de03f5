/*
 * Maps FormatsInfo objects to rows of the formats table, whose primary key is a primitive long in
 * a column named id. The two bindValues overloads fill insert or update statements in Property
 * order. The readEntity overloads build or refresh an object from a cursor starting at a given
 * column offset. updateKeyAfterInsert writes the new row id back into the object.
 */
package com.fenrevia.puleysmart.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrevia.puleysmart.greendao.mode.FormatsInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "formats".
*/
public class FormatsInfoDao extends AbstractDao<FormatsInfo, Long> {

    public static final String TABLENAME = "formats";

    /**
     * Properties of entity FormatsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals are the zero-based column positions that readEntity uses, and binding
         * adds one: Format_name, at ordinal 3, is bound at index 4 and read at offset + 3.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "id");
        public final static Property Fid = new Property(1, int.class, "fid", false, "fid");
        public final static Property Device_id = new Property(2, int.class, "device_id", false, "device_id");
        public final static Property Format_name = new Property(3, String.class, "format_name", false, "format_name");
        public final static Property Format_string = new Property(4, String.class, "format_string", false, "format_string");
        public final static Property C3rv = new Property(5, String.class, "c3rv", false, "c3rv");
        public final static Property Matchs = new Property(6, String.class, "matchs", false, "matchs");
    }


    public FormatsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public FormatsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FormatsInfo entity) {
        // Clearing first matters because the statement is reused: a null string below leaves its
        // slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // The id and both int fields are primitives, so they are bound on every call; only the
        // four strings can be left NULL.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getFid());
        stmt.bindLong(3, entity.getDevice_id());
 
        String format_name = entity.getFormat_name();
        if (format_name != null) {
            stmt.bindString(4, format_name);
        }
 
        String format_string = entity.getFormat_string();
        if (format_string != null) {
            stmt.bindString(5, format_string);
        }
 
        String c3rv = entity.getC3rv();
        if (c3rv != null) {
            stmt.bindString(6, c3rv);
        }
 
        String matchs = entity.getMatchs();
        if (matchs != null) {
            stmt.bindString(7, matchs);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FormatsInfo entity) {
        // Same binding as the DatabaseStatement overload above, but for a plain Android
        // SQLiteStatement; both must change together when a column changes.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getFid());
        stmt.bindLong(3, entity.getDevice_id());
 
        String format_name = entity.getFormat_name();
        if (format_name != null) {
            stmt.bindString(4, format_name);
        }
 
        String format_string = entity.getFormat_string();
        if (format_string != null) {
            stmt.bindString(5, format_string);
        }
 
        String c3rv = entity.getC3rv();
        if (c3rv != null) {
            stmt.bindString(6, c3rv);
        }
 
        String matchs = entity.getMatchs();
        if (matchs != null) {
            stmt.bindString(7, matchs);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which lets its columns
        // follow others in a joined query; the key sits at offset + 0.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public FormatsInfo readEntity(Cursor cursor, int offset) {
        // Strings are null-checked before reading, so a NULL column becomes null; the three
        // numeric columns are read directly, in the constructor's argument order.
        FormatsInfo entity = new FormatsInfo( //
            cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // fid
            cursor.getInt(offset + 2), // device_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // format_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // format_string
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // c3rv
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // matchs
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FormatsInfo entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setFid(cursor.getInt(offset + 1));
        entity.setDevice_id(cursor.getInt(offset + 2));
        entity.setFormat_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFormat_string(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setC3rv(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMatchs(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FormatsInfo entity, long rowId) {
        // The SQLite row id from the insert replaces the entity's id, so the object and its row
        // agree afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FormatsInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FormatsInfo entity) {
        // Every call throws UnsupportedOperationException, whatever the entity; the id is a
        // primitive long and so can never be null.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
