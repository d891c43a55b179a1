/*
 * Envelope whose payload entries carry two int counters, allCount and xiaoMieCount.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class EasyErrorFootEntity {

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

        /**
         * Both counters are primitives, so a counter left unassigned reads 0 rather than null.
         */
        public int allCount;
        public int xiaoMieCount;


    }
}
