/*
 * Holds a resource catalog reply: the header fields plus payload items. Each item describes one
 * resource entry by id, year, type, name, chapter count, four cover images, a remark and
 * resouceId.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.List;

public class VedioResCatalogEntity {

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

        public String id;
        public int year;
        public String type;
        public String name;
        public int chapterCount;
        public String cover1;
        public String cover2;
        public String cover3;
        public String cover4;
        public Object remark;
        public String resouceId;
    }
}
