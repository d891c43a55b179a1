/*
 * Wraps a single mockBaseId string in a public field set by the constructor.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class ExamUnitListEntity {

    public String mockBaseId;

    public ExamUnitListEntity(String mockBaseId) {
        this.mockBaseId = mockBaseId;
    }
}
