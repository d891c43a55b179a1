/*
 * Holds a video course list reply: the header fields plus Serializable payload items. Each item
 * has a course id, name, picture, course type and type name, teacher, price, put, collected and
 * bought flags, and a buy count. The outer reply is not Serializable.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.io.Serializable;
import java.util.List;

public class VedioEntity {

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
        public String pic1;
        public String courseType;
        public String courseTypeName;
        public String teacher;
        public double price;
        public boolean isAlreadyPut;
        public boolean isColl;
        public boolean isAlreadyBuy;
        public int buyTimes;
    }
}
