/*
 * Holds a course introduction reply: the header fields plus payload items. Each item carries the
 * class's picture, specials, crowd, promise, term and content text, its teacher's id, name,
 * description and picture, a teaching count and the price.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.List;

public class VedioIntroEntity {

    public String app;
    public String res;
    public int status;
    public String path;
    public String type;
    public String id;
    public String token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String id;
        public String name;
        public String classPic;
        public String classSpecials;
        public String classCrowd;
        public String classPromise;
        public String classTerm;
        public String classContent;
        public String teacherId;
        public String teacherName;
        public String teacherDescription;
        public String teacherPic;
        public int teachCount;
        public double price;
    }
}
