/*
 * Holds one server reply for the center banner: the common reply header fields plus payload items,
 * each with an id, type id, picture address and link.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.List;

public class CenterBanner {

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

        public Object link;
        public String id;
        public String typeId;
        public String picAddress;
    }
}
