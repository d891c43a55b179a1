/*
 * Holds a payment reply: the common reply header fields plus payload items with order id, user id,
 * amount, subject, body and an order string.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.List;

public class PayEntity {

    public Object app;
    public String res;
    public int status;
    public String path;
    public String type;
    public Object id;
    public Object paramz;
    public Object token;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String orderId;
        public String userId;
        public double amount;
        public String subject;
        public String body;
        public String orderStr;
    }
}
