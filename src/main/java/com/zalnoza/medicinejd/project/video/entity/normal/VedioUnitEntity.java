/*
 * Response shape for sections. Each Serializable PayloadBean holds its video url, handout id and
 * chapter, and isPlay marks the section that the player opens first.
 */
package com.zalnoza.medicinejd.project.video.entity.normal;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 节列表，每节带视频地址和讲义id
 */
public class VedioUnitEntity {
    public int status;
    public ArrayList<PayloadBean> payload;

    public static class PayloadBean implements Serializable {
        public String id;
        public String name;
        public String video;
        public String teacher;
        public String handout;
        public String chapter;
        public String chapterName;
        public boolean isPlay;
        public boolean isSelect;
    }
}
