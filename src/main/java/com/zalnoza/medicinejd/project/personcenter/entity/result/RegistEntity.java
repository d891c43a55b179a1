/*
 * Response envelope whose payload entries carry a message plus a user id and a request token, all
 * as strings.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.result;

import java.util.List;

public class RegistEntity {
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
        public String userId;
        public String requestToken;
    }
}
