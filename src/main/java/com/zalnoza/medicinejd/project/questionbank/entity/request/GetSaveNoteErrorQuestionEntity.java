/*
 * Holds a user id, a chapter id and paging values in private fields that only the constructor
 * assigns.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

/**
 * Description:我的笔记的错题
 */
public class GetSaveNoteErrorQuestionEntity {


    public GetSaveNoteErrorQuestionEntity(String userId, String chapterId, int page, int pageCount) {
        this.userId = userId;
        this.chapterId = chapterId;
        this.page = page;
        // The parameter pageCount is stored in the lowercase field pagecount, which is the name
        // the object carries.
        this.pagecount = pageCount;
    }

    private String userId;
    private String chapterId;
    private int page;
    private int pagecount;


}
