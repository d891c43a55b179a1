/*
 * Holds one server reply listing audition classes: the common reply header fields plus a payload
 * list of entries, each with a name, id and year.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.List;

public class AuditionClassEntity {

    public Object app;
    public String res;
    public int status;
    public String path;
    public String type;
    public String userAgent;
    public Object id;
    public Object paramz;
    public Object token;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String name;
        public String id;
        public int year;
    }
}
