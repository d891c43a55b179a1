/*
 * Response shape for a chapter list: a status code plus Serializable items with an id, a name and
 * an expand flag.
 */
package com.zalnoza.medicinejd.project.video.entity.normal;

import java.io.Serializable;
import java.util.List;

/**
 * 章列表
 */
public class VedioChapterEntity {
    public int status;
    public List<PayloadBean> payload;

    public static class PayloadBean implements Serializable {
        public String id;
        public String name;
        public boolean isExpand;
    }
}
