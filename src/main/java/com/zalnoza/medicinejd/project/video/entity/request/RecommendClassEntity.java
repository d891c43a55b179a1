/*
 * Request body pairing a course type with a user id, both fixed at construction.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

/**
 * 首页推荐班次
 */
public class RecommendClassEntity {
    private String courseType;
    private String userId;

    public RecommendClassEntity(String courseType, String userId) {
        this.courseType = courseType;
        this.userId = userId;
    }
}
