/*
 * Paged request body: course type id, page number, page size and user id, all set once in the
 * constructor and never exposed.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

/**
 * 按专业分页获取班次
 */
public class VedioClassEntity {
    private String courseTypeId;
    private int page;
    private int pagecount;
    private String userId;

    public VedioClassEntity(String courseTypeId, int page, int pagecount, String userId) {
        this.courseTypeId = courseTypeId;
        this.page = page;
        this.pagecount = pagecount;
        this.userId = userId;
    }
}
