/*
 * Maps OutLineNote objects to the two-column OUT_LINE_NOTE table for greenDAO's AbstractDao: a
 * nullable Long key in _id that SQLite fills on insert, and UNIT_ID as nullable text. As in the
 * other DAOs, ordinal n in Properties is cursor column offset+n and statement parameter n+1, and
 * the table text, both bindValues methods and both readEntity methods follow that order.
 */
package cn.zalnoza.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.zalnoza.entity.OutLineNote;

/** DAO for table "OUT_LINE_NOTE", in the shape greenDAO's generator writes. */
public class OutLineNoteDao extends AbstractDao<OutLineNote, Long> {
    public static final String TABLENAME = "OUT_LINE_NOTE";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UnitId = new Property(1, String.class, "unitId", false, "UNIT_ID");
    }

    public OutLineNoteDao(DaoConfig config) { super(config); }

    public OutLineNoteDao(DaoConfig config, DaoSession daoSession) { super(config, daoSession); }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"OUT_LINE_NOTE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"UNIT_ID\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OUT_LINE_NOTE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OutLineNote e) {
        // Clearing first means a null unitId leaves parameter 2 as NULL rather than a value bound
        // for an earlier entity.
        stmt.clearBindings();
        Long id = e.getId();
        // With no id the key stays NULL, so an insert receives the next AUTOINCREMENT _id.
        if (id != null) stmt.bindLong(1, id);
        String unitId = e.getUnitId();
        if (unitId != null) stmt.bindString(2, unitId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OutLineNote e) {
        stmt.clearBindings();
        Long id = e.getId();
        if (id != null) stmt.bindLong(1, id);
        String unitId = e.getUnitId();
        if (unitId != null) stmt.bindString(2, unitId);
    }

    @Override
    public Long readKey(Cursor c, int offset) { return c.isNull(offset + 0) ? null : c.getLong(offset + 0); }

    @Override
    public OutLineNote readEntity(Cursor c, int offset) {
        return new OutLineNote(c.isNull(offset + 0) ? null : c.getLong(offset + 0),
                c.isNull(offset + 1) ? null : c.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor c, OutLineNote e, int offset) {
        e.setId(c.isNull(offset + 0) ? null : c.getLong(offset + 0));
        e.setUnitId(c.isNull(offset + 1) ? null : c.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(OutLineNote e, long rowId) { e.setId(rowId); return rowId; }

    @Override
    public Long getKey(OutLineNote e) { return e != null ? e.getId() : null; }

    /**
     * Expects a non-null entity.
     */
    @Override
    public boolean hasKey(OutLineNote e) { return e.getId() != null; }

    @Override
    protected final boolean isEntityUpdateable() { return true; }
}
