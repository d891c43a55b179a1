/*
 * Envelope whose payload entries carry a share url and introduce text.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class UnitShareEntity {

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

        public String introduce;
        public String url;

        @Override
        public String toString() {
            return "PayloadBean{" +
                    "url='" + url + '\'' +
                    ", introduce='" + introduce + '\'' +
                    '}';
        }
    }
}
