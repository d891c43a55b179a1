/*
 * Envelope with the same fields as the collect result: string header fields, an int status and a
 * payload of entries that each hold a single boolean ret.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class OnlyFlagBEntity {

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

        public boolean ret;

    }
}
