/*
 * Request parameters for one page of a list query: page number, page size, and course and news
 * type filters, set only through the two constructors.
 */
package com.zalnoza.medicinejd.project.common.entity.request;

public class HomeTxtBannerEntity {
    private int page;
    private int pagecount;
    private String courseType;
    private String newsType;

    /**
     * Leaves newsType null, so only the course filter is set.
     */
    public HomeTxtBannerEntity(String courseType, int page, int pagecount) {
        this.page = page;
        this.pagecount = pagecount;
        this.courseType = courseType;
    }

    public HomeTxtBannerEntity(int page, int pagecount, String courseType, String newsType) {
        this.page = page;
        this.pagecount = pagecount;
        this.courseType = courseType;
        this.newsType = newsType;
    }
}
