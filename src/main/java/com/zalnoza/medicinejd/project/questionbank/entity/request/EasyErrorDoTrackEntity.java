/*
 * Holds a course type id and a user id together; the constructor takes courseTypeId first, then
 * userId.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class EasyErrorDoTrackEntity {

    public String courseTypeId;
    public String userId;

    public EasyErrorDoTrackEntity(String courseTypeId, String userId) {
        this.courseTypeId = courseTypeId;
        this.userId = userId;
    }
}
