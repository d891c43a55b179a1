/*
 * Envelope whose payload list pairs a chapterId with a chapterName in each entry.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class NoteChpaterEntity {

    public String app;
    public String id;
    public String path;
    public String res;
    public int status;
    public String token;
    public String type;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String chapterId;
        public String chapterName;
    }
}
