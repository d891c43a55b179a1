/*
 * Paged request body: an id plus a page number and page size, all fixed at construction with no
 * getters.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

/**
 * 分页获取章或节，id为班次、课程或章的id
 */
public class CourseChapterEntity {
    private String id;
    private int page;
    private int pagecount;

    public CourseChapterEntity(String id, int page, int pagecount) {
        this.id = id;
        this.page = page;
        this.pagecount = pagecount;
    }
}
