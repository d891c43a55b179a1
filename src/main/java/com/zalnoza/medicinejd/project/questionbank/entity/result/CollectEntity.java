/*
 * Models an envelope of status, token, path and similar string fields, with a payload list whose
 * entries each carry one boolean ret.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class CollectEntity {

    public String app;
    public String id;
    public String path;
    public String res;
    public int status;
    public String token;
    public String type;
    /**
     * This is a wildcard list, so its element type is unspecified and reads yield Object.
     */
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {
        public boolean ret;
    }
}
