/*
 * Request body carrying one handout id, fixed at construction.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

/**
 * 获取讲义
 */
public class GetHandOutEntity {
    private String handoutId;

    public GetHandOutEntity(String handoutId) {
        this.handoutId = handoutId;
    }
}
