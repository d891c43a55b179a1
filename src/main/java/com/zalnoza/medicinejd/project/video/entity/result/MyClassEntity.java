/*
 * Holds a server reply listing classes: the common reply header fields plus payload items giving
 * each course's id, name, course type and type name, picture and teacher.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.List;

public class MyClassEntity {

    public String app;
    public String res;
    public int status;
    public String path;
    public String type;
    public String id;
    public Object token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String id;
        public String name;
        public String courseType;
        public String courseTypeName;
        public String pic1;
        public String teacher;
    }
}
