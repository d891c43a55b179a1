/*
 * Envelope with status, path, token and type fields, whose payload entries each name a catalog, a
 * chapter and a course type.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class EasyErrorEntity {

    /**
     * Typed as Object, these three accept any value, unlike the String fields used for them in
     * sibling envelopes.
     */
    public Object app;
    public Object id;
    public Object paramz;
    public String path;
    public String res;
    public int status;
    public String token;
    public String type;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String catalogId;
        public String chapterId;
        public String chapterName;
        public String courseTypeId;


    }
}
