/*
 * Response envelope whose payload entries pair a message with an int value; paramz is a list of
 * unspecified element type.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.result;

import java.util.List;

public class VerCodeEntity  {
    public int status;
    public String path;
    public String id;
    public Object token;
    public String app;
    public String res;
    public String type;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {
        public String msg;
        public int value;
    }
}
