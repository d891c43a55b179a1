/*
 * Holds a user id, a course type id and a catalog id in private fields.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

/**
 * Description:答题错题页面请求
 */
public class EasyErrorQuestionEntity {

    /**
     * No getters or setters exist here, so the constructor is the only place in this class that
     * assigns these three values.
     */
    private String userId;
    private String courseTypeId;
    private String catalogId;

    public EasyErrorQuestionEntity(String userId, String courseTypeId, String catalogId) {
        this.userId = userId;
        this.courseTypeId = courseTypeId;
        this.catalogId = catalogId;
    }
}
