/*
 * Holds one page of the text list response: status and request fields wrap payload entries that
 * each carry an id, a time text, a title and a link url.
 */
package com.zalnoza.medicinejd.project.common.entity.result;

import java.util.List;

/**
 * Describetion: 图文列表实体类
 */

public class TxtBannerEntity {

    public String id;
    public String app;
    public String path;
    public String res;
    public String type;
    public int status;
    public String token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String id;
        public String time;
        public String name;
        public String url;
    }
}
