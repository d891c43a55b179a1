/*
 * Holds an id, a user id, free-text content and a correctType string in private fields.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

/**
 * Description:发送纠错
 */
public class ReErrrorEntity {

    private String id;
    private String userId;
    private String content;
    private String correctType;

    public ReErrrorEntity(String examId, String userId, String content, String correctType) {
        // The examId argument is stored under the field name id, so the object carries it as id.
        this.id = examId;
        this.userId = userId;
        this.content = content;
        this.correctType = correctType;
    }

}
