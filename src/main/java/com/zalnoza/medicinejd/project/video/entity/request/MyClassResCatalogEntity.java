/*
 * Request body carrying one class id, fixed at construction.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

/**
 * 班次下的课程资源
 */
public class MyClassResCatalogEntity {
    private String classId;

    public MyClassResCatalogEntity(String classId) {
        this.classId = classId;
    }
}
