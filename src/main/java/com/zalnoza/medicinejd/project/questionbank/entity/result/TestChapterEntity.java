/*
 * Envelope whose payload entries describe a chapter by id and name, with a sectionCount and an
 * isExpand flag.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class TestChapterEntity {

    public Object app;
    public Object id;
    public Object paramz;
    public String path;
    public String res;
    public int status;
    public Object token;
    public String type;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String id;
        /**
         * Defaults to false when not assigned.
         */
        public boolean isExpand;
        public String name;
        public int sectionCount;

    }
}
