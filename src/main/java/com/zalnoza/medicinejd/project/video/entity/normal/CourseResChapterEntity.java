/*
 * Serializable bundle of chapters plus their sections keyed by chapter id, passed between screens
 * as an intent extra.
 */
package com.zalnoza.medicinejd.project.video.entity.normal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 章列表和已取到的节（按章id）一起传给播放页与下载页
 */
public class CourseResChapterEntity implements Serializable {
    public ArrayList<VedioChapterEntity.PayloadBean> mOutterDatas = new ArrayList<>();
    public HashMap<String, ArrayList<VedioUnitEntity.PayloadBean>> mDatasStore = new HashMap<>();
}
