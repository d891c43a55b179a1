/*
 * Holds one DOWN_EXAM row as plain fields with getters and setters that DownExamDao reads and
 * writes; the class does no checking of its own. id is null until the entity is inserted and
 * DownExamDao stores the row id in it; year, score and time are primitive ints, so they default to
 * 0 and are always written, never NULL.
 */
package cn.zalnoza.entity;

/** A paper unit downloaded for offline use (greenDAO entity, table DOWN_EXAM). */
public class DownExam {
    /**
     * Boxed Long so that null can mean not yet stored; DownExamDao binds it only when set.
     */
    private Long id;
    private String mockBaseId;
    private String courseTypeId;
    private String courseTypeName;
    private String courseResourceTypeId;
    private String courseResourceTypeName;
    private String mockTypeId;
    private String mockTypeName;
    private String mockName;
    /**
     * A primitive, so an unset year is 0 rather than null, and the column is NOT NULL.
     */
    private int year;
    private String unitId;
    private String unitName;
    /**
     * score and time are plain ints too, so a stored 0 cannot be told apart from a value never
     * set.
     */
    private int score;
    private int time;

    public DownExam() {
    }

    /**
     * For new rows: passes a null id, so inserting the object lets SQLite choose the key.
     */
    public DownExam(String mockBaseId, String courseTypeId, String courseTypeName, String courseResourceTypeId,
            String courseResourceTypeName, String mockTypeId, String mockTypeName, String mockName, int year,
            String unitId, String unitName, int score, int time) {
        this(null, mockBaseId, courseTypeId, courseTypeName, courseResourceTypeId, courseResourceTypeName,
                mockTypeId, mockTypeName, mockName, year, unitId, unitName, score, time);
    }

    /**
     * Takes every column in table order; DownExamDao.readEntity calls it with one argument per
     * column, so the parameter order must track the column order.
     */
    public DownExam(Long id, String mockBaseId, String courseTypeId, String courseTypeName,
            String courseResourceTypeId, String courseResourceTypeName, String mockTypeId, String mockTypeName,
            String mockName, int year, String unitId, String unitName, int score, int time) {
        this.id = id;
        this.mockBaseId = mockBaseId;
        this.courseTypeId = courseTypeId;
        this.courseTypeName = courseTypeName;
        this.courseResourceTypeId = courseResourceTypeId;
        this.courseResourceTypeName = courseResourceTypeName;
        this.mockTypeId = mockTypeId;
        this.mockTypeName = mockTypeName;
        this.mockName = mockName;
        this.year = year;
        this.unitId = unitId;
        this.unitName = unitName;
        this.score = score;
        this.time = time;
    }

    public Long getId() { return this.id; }
    /**
     * DownExamDao calls this after an insert with the new row id.
     */
    public void setId(Long id) { this.id = id; }
    public String getMockBaseId() { return this.mockBaseId; }
    public void setMockBaseId(String mockBaseId) { this.mockBaseId = mockBaseId; }
    public String getCourseTypeId() { return this.courseTypeId; }
    public void setCourseTypeId(String courseTypeId) { this.courseTypeId = courseTypeId; }
    public String getCourseTypeName() { return this.courseTypeName; }
    public void setCourseTypeName(String courseTypeName) { this.courseTypeName = courseTypeName; }
    public String getCourseResourceTypeId() { return this.courseResourceTypeId; }
    public void setCourseResourceTypeId(String courseResourceTypeId) { this.courseResourceTypeId = courseResourceTypeId; }
    public String getCourseResourceTypeName() { return this.courseResourceTypeName; }
    public void setCourseResourceTypeName(String courseResourceTypeName) { this.courseResourceTypeName = courseResourceTypeName; }
    public String getMockTypeId() { return this.mockTypeId; }
    public void setMockTypeId(String mockTypeId) { this.mockTypeId = mockTypeId; }
    public String getMockTypeName() { return this.mockTypeName; }
    public void setMockTypeName(String mockTypeName) { this.mockTypeName = mockTypeName; }
    public String getMockName() { return this.mockName; }
    public void setMockName(String mockName) { this.mockName = mockName; }
    public int getYear() { return this.year; }
    public void setYear(int year) { this.year = year; }
    public String getUnitId() { return this.unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public String getUnitName() { return this.unitName; }
    public void setUnitName(String unitName) { this.unitName = unitName; }
    public int getScore() { return this.score; }
    public void setScore(int score) { this.score = score; }
    public int getTime() { return this.time; }
    public void setTime(int time) { this.time = time; }
}
