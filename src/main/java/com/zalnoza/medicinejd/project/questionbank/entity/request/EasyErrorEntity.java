/*
 * Carries a user, course type, chapter and exam id, plus an isCorrect flag, as public fields
 * filled in one constructor call.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class EasyErrorEntity {

    public String userId;
    public String courseTypeId;
    public String chapterId;
    public String examId;
    public boolean isCorrect;

    /**
     * Arguments go in field order: userId, courseTypeId, chapterId, examId, then isCorrect.
     */
    public EasyErrorEntity(String userId, String courseTypeId, String chapterId, String examId, boolean isCorrect) {
        this.userId = userId;
        this.courseTypeId = courseTypeId;
        this.chapterId = chapterId;
        this.examId = examId;
        this.isCorrect = isCorrect;
    }
}
