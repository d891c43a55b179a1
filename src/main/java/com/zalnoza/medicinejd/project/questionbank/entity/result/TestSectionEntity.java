/*
 * Envelope whose payload entries describe a section: an id, a name, an int order, chapter, teacher
 * and video strings, and an untyped handout.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class TestSectionEntity {

    public String app;
    public String id;
    public String path;
    public String res;
    public int status;
    /**
     * Here token is Object, while app, id, path and the other header fields stay String.
     */
    public Object token;
    public String type;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String chapter;
        public Object handout;
        public String id;
        public String name;
        public int order;
        public String teacher;
        public String video;

    }
}
