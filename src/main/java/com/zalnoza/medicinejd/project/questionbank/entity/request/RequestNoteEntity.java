/*
 * Groups an id, a user id and a course type id, which the constructor takes in that order.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class RequestNoteEntity {

    public String id;
    public String userId;
    public String courseTypeId;

    public RequestNoteEntity(String id, String userId, String courseTypeId) {
        this.id = id;
        this.userId = userId;
        this.courseTypeId = courseTypeId;
    }
}
