/*
 * Envelope whose payload entries each describe one mock paper: course type, mock base and mock
 * type ids, a name, a year and an isExpand flag.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class ExamPaperEntity {

    public Object app;
    public Object id;
    public Object paramz;
    public String path;
    public String res;
    public int status;
    public String token;
    public String type;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String courseTypeId;
        public boolean isExpand;
        public String mockBaseId;
        public String mockName;
        public String mockTypeId;
        public int year;

        /**
         * Only mockBaseId and mockName are set; the other fields keep Java defaults (null, false,
         * 0). Declaring this constructor removes the implicit no-argument one.
         */
        public PayloadBean(String mockBaseId, String mockName) {
            this.mockBaseId = mockBaseId;
            this.mockName = mockName;
        }


    }
}
