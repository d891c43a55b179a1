/*
 * Wraps a single unitId string in a public field set through the constructor.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class ExamUnitQustionEntity {

    public String unitId;

    public ExamUnitQustionEntity(String unitId) {
        this.unitId = unitId;
    }
}
