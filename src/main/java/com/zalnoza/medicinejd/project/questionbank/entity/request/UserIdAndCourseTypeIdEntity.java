/*
 * Keeps a user id and a course type id in private fields that only the constructor assigns.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class UserIdAndCourseTypeIdEntity {

    private String userId;
    private String courseTypeId;

    public UserIdAndCourseTypeIdEntity(String userId, String courseTypeId) {
        this.userId = userId;
        this.courseTypeId = courseTypeId;
    }
}
