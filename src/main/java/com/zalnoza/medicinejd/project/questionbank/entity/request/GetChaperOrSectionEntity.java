/*
 * Bundles an id with the paging values page and pagecount.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

/**
 * Description:获取考点或知识点
 */
public class GetChaperOrSectionEntity {

    /**
     * Arguments are taken as id, page, then pagecount, even though the fields are declared below.
     */
    public GetChaperOrSectionEntity(String id, int page, int pagecount) {
        this.id = id;
        this.page = page;
        this.pagecount = pagecount;
    }

    public String id;
    public int page;
    public int pagecount;
}
