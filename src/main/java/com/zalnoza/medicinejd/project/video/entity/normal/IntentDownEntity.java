/*
 * Serializable wrapper that lets a list of VedioDown records travel as one intent extra; the list
 * is stored as given.
 */
package com.zalnoza.medicinejd.project.video.entity.normal;

import java.io.Serializable;
import java.util.ArrayList;

import cn.zalnoza.entity.VedioDown;

/**
 * 在下载页面之间传递下载记录
 */
public class IntentDownEntity implements Serializable {
    public ArrayList<VedioDown> mDatas;

    public IntentDownEntity(ArrayList<VedioDown> datas) {
        mDatas = datas;
    }
}
