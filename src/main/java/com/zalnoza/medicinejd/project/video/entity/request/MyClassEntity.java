/*
 * Paged request body for a user's classes: user id, a list of course type ids, account type, page
 * number and page size, all fixed at construction. The id list is kept as given.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

import java.util.ArrayList;

/**
 * 我的课程分页请求
 */
public class MyClassEntity {
    private String userId;
    private ArrayList<String> courseTypeIds;
    private int accountType;
    private int page;
    private int pagecount;

    public MyClassEntity(String userId, ArrayList<String> courseTypeIds, int accountType, int page, int pagecount) {
        this.userId = userId;
        this.courseTypeIds = courseTypeIds;
        this.accountType = accountType;
        this.page = page;
        this.pagecount = pagecount;
    }
}
