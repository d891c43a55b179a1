/*
 * Holds a user id, an int type and the paging values page and pagecount in private fields with no
 * accessors, all set by the constructor.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class RinkingEntity {

    private String userId;
    private int type;
    private int page;
    private int pagecount;

    public RinkingEntity(String userId, int type, int page, int pagecount) {
        this.userId = userId;
        this.type = type;
        this.page = page;
        this.pagecount = pagecount;
    }
}
