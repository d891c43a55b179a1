/*
 * Groups a course type id, a mock type id and an int year as public fields.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class EasyErrorListEntity {

    public String courseTypeId;
    public String mockTypeId;
    public int year;

    /**
     * Argument order is courseTypeId, mockTypeId, then year.
     */
    public EasyErrorListEntity(String courseTypeId, String mockTypeId, int year) {
        this.courseTypeId = courseTypeId;
        this.mockTypeId = mockTypeId;
        this.year = year;
    }
}
