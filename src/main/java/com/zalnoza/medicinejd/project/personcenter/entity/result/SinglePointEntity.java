/*
 * Response envelope whose payload entries carry only a message string, next to the shared status,
 * path and type fields.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.result;

import java.util.List;

public class SinglePointEntity {
    public int status;
    public String path;
    public Object id;
    public Object token;
    public Object paramz;
    public Object app;
    public String res;
    public String type;
    public List<PayloadBean> payload;

    public static class PayloadBean {
        public String msg;
    }
}
