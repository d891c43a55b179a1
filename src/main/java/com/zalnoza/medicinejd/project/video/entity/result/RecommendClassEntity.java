/*
 * Holds a class list reply: the header fields plus payload items with id, name, picture, put,
 * collected and bought flags, and collection and buy counts. Items are Serializable, so they can
 * travel in a Bundle or Intent.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.io.Serializable;
import java.util.List;

public class RecommendClassEntity {

    public String app;
    public String res;
    public int status;
    public String path;
    public String type;
    public String id;
    public String token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean implements Serializable{

        public String id;
        public String name;
        public String pic;
        public boolean isAlreadyPut;
        public int collTimes;
        public boolean isColl;
        public boolean isAlreadyBuy;
        public int buyTimes;
    }
}
