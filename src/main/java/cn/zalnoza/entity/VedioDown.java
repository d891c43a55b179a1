/*
 * Holds one VEDIO_DOWN row as plain fields with getters and setters that VedioDownDao reads and
 * writes, plus two public fields that are never stored. Implementing Serializable lets the whole
 * object, unpersisted fields included, be written with Java serialization, since none of its
 * fields is transient.
 */
package cn.zalnoza.entity;

import java.io.Serializable;

/** A video chosen for download (greenDAO entity, table VEDIO_DOWN). */
public class VedioDown implements Serializable {
    /**
     * null until the row is inserted and VedioDownDao writes back the row id.
     */
    private Long id;
    private String classId;
    private String className;
    private String teacher;
    private String resID;
    private String resName;
    /**
     * A String here, stored in a TEXT column.
     */
    private String year;
    private String vedioId;
    private String name;
    private String vedioUrl;
    private String chapterName;
    private String chapterId;
    private String locationurl;
    private String hantout;
    /**
     * Stored as 0 or 1 in IS_DONE and always bound, so it is never NULL in the table.
     */
    private boolean isDone;
    /**
     * Boxed so an unknown size can be null; TOTAL_SIZE allows NULL.
     */
    private Integer totalSize;

    /** Not persisted. */
    public Integer overDownSize;
    /** Not persisted. */
    public boolean isSelect;

    /**
     * Leaves every field at its Java default: null, or false for the two booleans.
     */
    public VedioDown() {
    }

    /**
     * Parameters follow the table's column order, which VedioDownDao.readEntity relies on;
     * overDownSize and isSelect are not among them and start as null and false.
     */
    public VedioDown(Long id, String classId, String className, String teacher, String resID, String resName,
            String year, String vedioId, String name, String vedioUrl, String chapterName, String chapterId,
            String locationurl, String hantout, boolean isDone, Integer totalSize) {
        this.id = id;
        this.classId = classId;
        this.className = className;
        this.teacher = teacher;
        this.resID = resID;
        this.resName = resName;
        this.year = year;
        this.vedioId = vedioId;
        this.name = name;
        this.vedioUrl = vedioUrl;
        this.chapterName = chapterName;
        this.chapterId = chapterId;
        this.locationurl = locationurl;
        this.hantout = hantout;
        this.isDone = isDone;
        this.totalSize = totalSize;
    }

    public Long getId() { return this.id; }
    public void setId(Long id) { this.id = id; }
    public String getClassId() { return this.classId; }
    public void setClassId(String classId) { this.classId = classId; }
    public String getClassName() { return this.className; }
    public void setClassName(String className) { this.className = className; }
    public String getTeacher() { return this.teacher; }
    public void setTeacher(String teacher) { this.teacher = teacher; }
    public String getResID() { return this.resID; }
    public void setResID(String resID) { this.resID = resID; }
    public String getResName() { return this.resName; }
    public void setResName(String resName) { this.resName = resName; }
    public String getYear() { return this.year; }
    public void setYear(String year) { this.year = year; }
    public String getVedioId() { return this.vedioId; }
    public void setVedioId(String vedioId) { this.vedioId = vedioId; }
    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
    public String getVedioUrl() { return this.vedioUrl; }
    public void setVedioUrl(String vedioUrl) { this.vedioUrl = vedioUrl; }
    public String getChapterName() { return this.chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public String getChapterId() { return this.chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getLocationurl() { return this.locationurl; }
    public void setLocationurl(String locationurl) { this.locationurl = locationurl; }
    public String getHantout() { return this.hantout; }
    public void setHantout(String hantout) { this.hantout = hantout; }
    /**
     * Named getIsDone rather than isDone; VedioDownDao calls it by this name when binding IS_DONE.
     */
    public boolean getIsDone() { return this.isDone; }
    public void setIsDone(boolean isDone) { this.isDone = isDone; }
    public Integer getTotalSize() { return this.totalSize; }
    public void setTotalSize(Integer totalSize) { this.totalSize = totalSize; }
}
