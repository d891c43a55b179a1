/*
 * Envelope whose payload entries each hold one note string; app, id, paramz and token are untyped
 * Object fields.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class NoteEntity {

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

        public String note;

    }
}
