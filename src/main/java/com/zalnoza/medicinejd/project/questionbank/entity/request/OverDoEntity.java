/*
 * Groups user, course type, chapter, section and exam ids as public fields.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class OverDoEntity {

    public String userId;
    public String courseTypeId;
    public String chapterId;
    public String examId;
    public String sectionId;

    /**
     * Argument order differs from field order: sectionId comes fourth and examId last, so
     * positional callers must pass them that way.
     */
    public OverDoEntity(String userId, String courseTypeId, String chapterId, String sectionId,String examId) {
        this.userId = userId;
        this.courseTypeId = courseTypeId;
        this.chapterId = chapterId;
        this.examId = examId;
        this.sectionId = sectionId;
    }

}
