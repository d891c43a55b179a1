/*
 * Request body holding only a class id, set once at construction.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

/**
 * 班次详情
 */
public class ClassDetailEntity {
    private String classId;

    public ClassDetailEntity(String classId) {
        this.classId = classId;
    }
}
