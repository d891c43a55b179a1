/*
 * Maps DownExam objects to rows of the DOWN_EXAM table for greenDAO's AbstractDao, which calls
 * these hooks for its inserts, updates, loads and queries. One column order runs through
 * Properties, the CREATE TABLE text, both bindValues methods and both readEntity methods: the
 * property ordinal is the cursor offset, and the statement bind index is that ordinal plus one. A
 * change to one column must be made in all of them, or values land in the wrong column. The
 * primary key _id is a nullable Long that SQLite fills on insert.
 */
package cn.zalnoza.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.zalnoza.entity.DownExam;

/** DAO for table "DOWN_EXAM", in the shape greenDAO's generator writes. */
public class DownExamDao extends AbstractDao<DownExam, Long> {
    public static final String TABLENAME = "DOWN_EXAM";

    /**
     * Each Property gives ordinal, Java type, field name, primary-key flag and column name; query
     * builders use these to name columns, so each ordinal must match its column's place in the
     * table.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MockBaseId = new Property(1, String.class, "mockBaseId", false, "MOCK_BASE_ID");
        public static final Property CourseTypeId = new Property(2, String.class, "courseTypeId", false, "COURSE_TYPE_ID");
        public static final Property CourseTypeName = new Property(3, String.class, "courseTypeName", false, "COURSE_TYPE_NAME");
        public static final Property CourseResourceTypeId = new Property(4, String.class, "courseResourceTypeId", false, "COURSE_RESOURCE_TYPE_ID");
        public static final Property CourseResourceTypeName = new Property(5, String.class, "courseResourceTypeName", false, "COURSE_RESOURCE_TYPE_NAME");
        public static final Property MockTypeId = new Property(6, String.class, "mockTypeId", false, "MOCK_TYPE_ID");
        public static final Property MockTypeName = new Property(7, String.class, "mockTypeName", false, "MOCK_TYPE_NAME");
        public static final Property MockName = new Property(8, String.class, "mockName", false, "MOCK_NAME");
        /**
         * int.class rather than Integer.class: the field cannot be null, which matches the NOT
         * NULL column.
         */
        public static final Property Year = new Property(9, int.class, "year", false, "YEAR");
        public static final Property UnitId = new Property(10, String.class, "unitId", false, "UNIT_ID");
        public static final Property UnitName = new Property(11, String.class, "unitName", false, "UNIT_NAME");
        public static final Property Score = new Property(12, int.class, "score", false, "SCORE");
        public static final Property Time = new Property(13, int.class, "time", false, "TIME");
    }

    public DownExamDao(DaoConfig config) { super(config); }

    public DownExamDao(DaoConfig config, DaoSession daoSession) { super(config, daoSession); }

    /**
     * ifNotExists adds IF NOT EXISTS so the call can be repeated on a database that already has
     * the table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // AUTOINCREMENT lets SQLite pick _id when it is bound as NULL and keeps ids of deleted
        // rows from being reused; YEAR, SCORE and TIME are NOT NULL because their fields are
        // primitive ints.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DOWN_EXAM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MOCK_BASE_ID\" TEXT," +
                "\"COURSE_TYPE_ID\" TEXT," +
                "\"COURSE_TYPE_NAME\" TEXT," +
                "\"COURSE_RESOURCE_TYPE_ID\" TEXT," +
                "\"COURSE_RESOURCE_TYPE_NAME\" TEXT," +
                "\"MOCK_TYPE_ID\" TEXT," +
                "\"MOCK_TYPE_NAME\" TEXT," +
                "\"MOCK_NAME\" TEXT," +
                "\"YEAR\" INTEGER NOT NULL," +
                "\"UNIT_ID\" TEXT," +
                "\"UNIT_NAME\" TEXT," +
                "\"SCORE\" INTEGER NOT NULL," +
                "\"TIME\" INTEGER NOT NULL);");
    }

    /**
     * ifExists adds IF EXISTS so dropping a missing table is not an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_EXAM\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownExam e) {
        // The statement may be reused for many entities; clearing first turns every parameter left
        // unbound below into NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long id = e.getId();
        // A null id leaves parameter 1 as NULL, so an insert gets a fresh _id from SQLite; an id
        // that is set is written as given.
        if (id != null) stmt.bindLong(1, id);
        String mockBaseId = e.getMockBaseId();
        if (mockBaseId != null) stmt.bindString(2, mockBaseId);
        String courseTypeId = e.getCourseTypeId();
        if (courseTypeId != null) stmt.bindString(3, courseTypeId);
        String courseTypeName = e.getCourseTypeName();
        if (courseTypeName != null) stmt.bindString(4, courseTypeName);
        String courseResourceTypeId = e.getCourseResourceTypeId();
        if (courseResourceTypeId != null) stmt.bindString(5, courseResourceTypeId);
        String courseResourceTypeName = e.getCourseResourceTypeName();
        if (courseResourceTypeName != null) stmt.bindString(6, courseResourceTypeName);
        String mockTypeId = e.getMockTypeId();
        if (mockTypeId != null) stmt.bindString(7, mockTypeId);
        String mockTypeName = e.getMockTypeName();
        if (mockTypeName != null) stmt.bindString(8, mockTypeName);
        String mockName = e.getMockName();
        if (mockName != null) stmt.bindString(9, mockName);
        // Always bound, since year is a primitive; a default-constructed DownExam writes 0 here,
        // not NULL.
        stmt.bindLong(10, e.getYear());
        String unitId = e.getUnitId();
        if (unitId != null) stmt.bindString(11, unitId);
        String unitName = e.getUnitName();
        if (unitName != null) stmt.bindString(12, unitName);
        stmt.bindLong(13, e.getScore());
        stmt.bindLong(14, e.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownExam e) {
        stmt.clearBindings();
        Long id = e.getId();
        if (id != null) stmt.bindLong(1, id);
        String mockBaseId = e.getMockBaseId();
        if (mockBaseId != null) stmt.bindString(2, mockBaseId);
        String courseTypeId = e.getCourseTypeId();
        if (courseTypeId != null) stmt.bindString(3, courseTypeId);
        String courseTypeName = e.getCourseTypeName();
        if (courseTypeName != null) stmt.bindString(4, courseTypeName);
        String courseResourceTypeId = e.getCourseResourceTypeId();
        if (courseResourceTypeId != null) stmt.bindString(5, courseResourceTypeId);
        String courseResourceTypeName = e.getCourseResourceTypeName();
        if (courseResourceTypeName != null) stmt.bindString(6, courseResourceTypeName);
        String mockTypeId = e.getMockTypeId();
        if (mockTypeId != null) stmt.bindString(7, mockTypeId);
        String mockTypeName = e.getMockTypeName();
        if (mockTypeName != null) stmt.bindString(8, mockTypeName);
        String mockName = e.getMockName();
        if (mockName != null) stmt.bindString(9, mockName);
        stmt.bindLong(10, e.getYear());
        String unitId = e.getUnitId();
        if (unitId != null) stmt.bindString(11, unitId);
        String unitName = e.getUnitName();
        if (unitName != null) stmt.bindString(12, unitName);
        stmt.bindLong(13, e.getScore());
        stmt.bindLong(14, e.getTime());
    }

    @Override
    public Long readKey(Cursor c, int offset) { return c.isNull(offset + 0) ? null : c.getLong(offset + 0); }

    @Override
    public DownExam readEntity(Cursor c, int offset) {
        // Reads columns in ordinal order from offset: with offset 0, MOCK_BASE_ID is column 1 and
        // YEAR column 9. NULL text becomes null, while the three int columns are read without a
        // null check since the schema forbids NULL there.
        return new DownExam(c.isNull(offset + 0) ? null : c.getLong(offset + 0),
                c.isNull(offset + 1) ? null : c.getString(offset + 1),
                c.isNull(offset + 2) ? null : c.getString(offset + 2),
                c.isNull(offset + 3) ? null : c.getString(offset + 3),
                c.isNull(offset + 4) ? null : c.getString(offset + 4),
                c.isNull(offset + 5) ? null : c.getString(offset + 5),
                c.isNull(offset + 6) ? null : c.getString(offset + 6),
                c.isNull(offset + 7) ? null : c.getString(offset + 7),
                c.isNull(offset + 8) ? null : c.getString(offset + 8),
                c.getInt(offset + 9),
                c.isNull(offset + 10) ? null : c.getString(offset + 10),
                c.isNull(offset + 11) ? null : c.getString(offset + 11),
                c.getInt(offset + 12),
                c.getInt(offset + 13));
    }

    @Override
    public void readEntity(Cursor c, DownExam e, int offset) {
        // Overwrites every field of an existing object from the row, which is how a refresh of an
        // already-loaded entity takes effect.
        e.setId(c.isNull(offset + 0) ? null : c.getLong(offset + 0));
        e.setMockBaseId(c.isNull(offset + 1) ? null : c.getString(offset + 1));
        e.setCourseTypeId(c.isNull(offset + 2) ? null : c.getString(offset + 2));
        e.setCourseTypeName(c.isNull(offset + 3) ? null : c.getString(offset + 3));
        e.setCourseResourceTypeId(c.isNull(offset + 4) ? null : c.getString(offset + 4));
        e.setCourseResourceTypeName(c.isNull(offset + 5) ? null : c.getString(offset + 5));
        e.setMockTypeId(c.isNull(offset + 6) ? null : c.getString(offset + 6));
        e.setMockTypeName(c.isNull(offset + 7) ? null : c.getString(offset + 7));
        e.setMockName(c.isNull(offset + 8) ? null : c.getString(offset + 8));
        e.setYear(c.getInt(offset + 9));
        e.setUnitId(c.isNull(offset + 10) ? null : c.getString(offset + 10));
        e.setUnitName(c.isNull(offset + 11) ? null : c.getString(offset + 11));
        e.setScore(c.getInt(offset + 12));
        e.setTime(c.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownExam e, long rowId) { e.setId(rowId); return rowId; }

    @Override
    public Long getKey(DownExam e) { return e != null ? e.getId() : null; }

    @Override
    public boolean hasKey(DownExam e) { return e.getId() != null; }

    @Override
    protected final boolean isEntityUpdateable() { return true; }
}
