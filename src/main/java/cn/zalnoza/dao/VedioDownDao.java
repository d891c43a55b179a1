/*
 * Maps VedioDown objects to rows of the VEDIO_DOWN table for greenDAO's AbstractDao, which calls
 * these hooks for inserts, updates, loads and queries. Properties, the CREATE TABLE text, both
 * bindValues methods and both readEntity methods share one column order, with ordinal n read at
 * cursor column offset+n and bound as parameter n+1; a change to one column must be made in every
 * one of them. Most columns are nullable text; IS_DONE stores a boolean as 0 or 1, and TOTAL_SIZE
 * is a nullable integer. The public overDownSize and isSelect fields of the entity never reach the
 * table.
 */
package cn.zalnoza.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.zalnoza.entity.VedioDown;

/** DAO for table "VEDIO_DOWN", in the shape greenDAO's generator writes. */
public class VedioDownDao extends AbstractDao<VedioDown, Long> {
    public static final String TABLENAME = "VEDIO_DOWN";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ClassId = new Property(1, String.class, "classId", false, "CLASS_ID");
        public static final Property ClassName = new Property(2, String.class, "className", false, "CLASS_NAME");
        public static final Property Teacher = new Property(3, String.class, "teacher", false, "TEACHER");
        public static final Property ResID = new Property(4, String.class, "resID", false, "RES_ID");
        public static final Property ResName = new Property(5, String.class, "resName", false, "RES_NAME");
        /**
         * Unlike YEAR in DOWN_EXAM, this year is a String and its column is TEXT.
         */
        public static final Property Year = new Property(6, String.class, "year", false, "YEAR");
        public static final Property VedioId = new Property(7, String.class, "vedioId", false, "VEDIO_ID");
        public static final Property Name = new Property(8, String.class, "name", false, "NAME");
        public static final Property VedioUrl = new Property(9, String.class, "vedioUrl", false, "VEDIO_URL");
        public static final Property ChapterName = new Property(10, String.class, "chapterName", false, "CHAPTER_NAME");
        public static final Property ChapterId = new Property(11, String.class, "chapterId", false, "CHAPTER_ID");
        public static final Property Locationurl = new Property(12, String.class, "locationurl", false, "LOCATIONURL");
        public static final Property Hantout = new Property(13, String.class, "hantout", false, "HANTOUT");
        /**
         * boolean.class with a NOT NULL column: the flag is always stored, as 0 or 1.
         */
        public static final Property IsDone = new Property(14, boolean.class, "isDone", false, "IS_DONE");
        /**
         * Integer.class, not int.class, so totalSize may be null and TOTAL_SIZE carries no NOT
         * NULL constraint.
         */
        public static final Property TotalSize = new Property(15, Integer.class, "totalSize", false, "TOTAL_SIZE");
    }

    public VedioDownDao(DaoConfig config) { super(config); }

    public VedioDownDao(DaoConfig config, DaoSession daoSession) { super(config, daoSession); }

    /**
     * ifNotExists adds IF NOT EXISTS so the table can be created on a database that may already
     * hold it.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // SQLite has no boolean type, so IS_DONE is an INTEGER; AUTOINCREMENT lets SQLite choose
        // _id when it is bound NULL and stops ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"VEDIO_DOWN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CLASS_ID\" TEXT," +
                "\"CLASS_NAME\" TEXT," +
                "\"TEACHER\" TEXT," +
                "\"RES_ID\" TEXT," +
                "\"RES_NAME\" TEXT," +
                "\"YEAR\" TEXT," +
                "\"VEDIO_ID\" TEXT," +
                "\"NAME\" TEXT," +
                "\"VEDIO_URL\" TEXT," +
                "\"CHAPTER_NAME\" TEXT," +
                "\"CHAPTER_ID\" TEXT," +
                "\"LOCATIONURL\" TEXT," +
                "\"HANTOUT\" TEXT," +
                "\"IS_DONE\" INTEGER NOT NULL," +
                "\"TOTAL_SIZE\" INTEGER);");
    }

    /**
     * ifExists adds IF EXISTS so a missing table is not an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEDIO_DOWN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VedioDown e) {
        // The statement may be reused; clearing turns each parameter skipped below for a null
        // field into NULL rather than a leftover value.
        stmt.clearBindings();
        Long id = e.getId();
        // A null id leaves _id NULL on insert, so SQLite assigns the next key.
        if (id != null) stmt.bindLong(1, id);
        String classId = e.getClassId();
        if (classId != null) stmt.bindString(2, classId);
        String className = e.getClassName();
        if (className != null) stmt.bindString(3, className);
        String teacher = e.getTeacher();
        if (teacher != null) stmt.bindString(4, teacher);
        String resID = e.getResID();
        if (resID != null) stmt.bindString(5, resID);
        String resName = e.getResName();
        if (resName != null) stmt.bindString(6, resName);
        String year = e.getYear();
        if (year != null) stmt.bindString(7, year);
        String vedioId = e.getVedioId();
        if (vedioId != null) stmt.bindString(8, vedioId);
        String name = e.getName();
        if (name != null) stmt.bindString(9, name);
        String vedioUrl = e.getVedioUrl();
        if (vedioUrl != null) stmt.bindString(10, vedioUrl);
        String chapterName = e.getChapterName();
        if (chapterName != null) stmt.bindString(11, chapterName);
        String chapterId = e.getChapterId();
        if (chapterId != null) stmt.bindString(12, chapterId);
        String locationurl = e.getLocationurl();
        if (locationurl != null) stmt.bindString(13, locationurl);
        String hantout = e.getHantout();
        if (hantout != null) stmt.bindString(14, hantout);
        // Booleans are bound as longs: true writes 1, false writes 0; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(15, e.getIsDone() ? 1L : 0L);
        Integer totalSize = e.getTotalSize();
        // Unboxed to a long only when present; a null size leaves TOTAL_SIZE as NULL.
        if (totalSize != null) stmt.bindLong(16, totalSize);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VedioDown e) {
        stmt.clearBindings();
        Long id = e.getId();
        if (id != null) stmt.bindLong(1, id);
        String classId = e.getClassId();
        if (classId != null) stmt.bindString(2, classId);
        String className = e.getClassName();
        if (className != null) stmt.bindString(3, className);
        String teacher = e.getTeacher();
        if (teacher != null) stmt.bindString(4, teacher);
        String resID = e.getResID();
        if (resID != null) stmt.bindString(5, resID);
        String resName = e.getResName();
        if (resName != null) stmt.bindString(6, resName);
        String year = e.getYear();
        if (year != null) stmt.bindString(7, year);
        String vedioId = e.getVedioId();
        if (vedioId != null) stmt.bindString(8, vedioId);
        String name = e.getName();
        if (name != null) stmt.bindString(9, name);
        String vedioUrl = e.getVedioUrl();
        if (vedioUrl != null) stmt.bindString(10, vedioUrl);
        String chapterName = e.getChapterName();
        if (chapterName != null) stmt.bindString(11, chapterName);
        String chapterId = e.getChapterId();
        if (chapterId != null) stmt.bindString(12, chapterId);
        String locationurl = e.getLocationurl();
        if (locationurl != null) stmt.bindString(13, locationurl);
        String hantout = e.getHantout();
        if (hantout != null) stmt.bindString(14, hantout);
        stmt.bindLong(15, e.getIsDone() ? 1L : 0L);
        Integer totalSize = e.getTotalSize();
        if (totalSize != null) stmt.bindLong(16, totalSize);
    }

    @Override
    public Long readKey(Cursor c, int offset) { return c.isNull(offset + 0) ? null : c.getLong(offset + 0); }

    @Override
    public VedioDown readEntity(Cursor c, int offset) {
        // Builds a fresh entity from the row in ordinal order: with offset 2, IS_DONE is read from
        // column 16 and TOTAL_SIZE from column 17. Text columns map NULL to null; the unpersisted
        // fields start at their Java defaults, null and false.
        return new VedioDown(c.isNull(offset + 0) ? null : c.getLong(offset + 0),
                c.isNull(offset + 1) ? null : c.getString(offset + 1),
                c.isNull(offset + 2) ? null : c.getString(offset + 2),
                c.isNull(offset + 3) ? null : c.getString(offset + 3),
                c.isNull(offset + 4) ? null : c.getString(offset + 4),
                c.isNull(offset + 5) ? null : c.getString(offset + 5),
                c.isNull(offset + 6) ? null : c.getString(offset + 6),
                c.isNull(offset + 7) ? null : c.getString(offset + 7),
                c.isNull(offset + 8) ? null : c.getString(offset + 8),
                c.isNull(offset + 9) ? null : c.getString(offset + 9),
                c.isNull(offset + 10) ? null : c.getString(offset + 10),
                c.isNull(offset + 11) ? null : c.getString(offset + 11),
                c.isNull(offset + 12) ? null : c.getString(offset + 12),
                c.isNull(offset + 13) ? null : c.getString(offset + 13),
                c.getShort(offset + 14) != 0,
                c.isNull(offset + 15) ? null : c.getInt(offset + 15));
    }

    @Override
    public void readEntity(Cursor c, VedioDown e, int offset) {
        // Overwrites every persisted field of an existing object in place; overDownSize and
        // isSelect keep whatever they held.
        e.setId(c.isNull(offset + 0) ? null : c.getLong(offset + 0));
        e.setClassId(c.isNull(offset + 1) ? null : c.getString(offset + 1));
        e.setClassName(c.isNull(offset + 2) ? null : c.getString(offset + 2));
        e.setTeacher(c.isNull(offset + 3) ? null : c.getString(offset + 3));
        e.setResID(c.isNull(offset + 4) ? null : c.getString(offset + 4));
        e.setResName(c.isNull(offset + 5) ? null : c.getString(offset + 5));
        e.setYear(c.isNull(offset + 6) ? null : c.getString(offset + 6));
        e.setVedioId(c.isNull(offset + 7) ? null : c.getString(offset + 7));
        e.setName(c.isNull(offset + 8) ? null : c.getString(offset + 8));
        e.setVedioUrl(c.isNull(offset + 9) ? null : c.getString(offset + 9));
        e.setChapterName(c.isNull(offset + 10) ? null : c.getString(offset + 10));
        e.setChapterId(c.isNull(offset + 11) ? null : c.getString(offset + 11));
        e.setLocationurl(c.isNull(offset + 12) ? null : c.getString(offset + 12));
        e.setHantout(c.isNull(offset + 13) ? null : c.getString(offset + 13));
        // Any nonzero value reads as true, so 0 is the only false.
        e.setIsDone(c.getShort(offset + 14) != 0);
        // isNull is checked first so an unknown size stays null rather than becoming a number.
        e.setTotalSize(c.isNull(offset + 15) ? null : c.getInt(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(VedioDown e, long rowId) { e.setId(rowId); return rowId; }

    @Override
    public Long getKey(VedioDown e) { return e != null ? e.getId() : null; }

    @Override
    public boolean hasKey(VedioDown e) { return e.getId() != null; }

    @Override
    protected final boolean isEntityUpdateable() { return true; }
}
