/*
 * Order request body: a user id and two id lists, one for live items and one for video items, both
 * kept as given.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

import java.util.ArrayList;

/**
 * 支付宝下单
 */
public class VedioPayEntity {
    private String userId;
    private ArrayList<String> liveIds;
    private ArrayList<String> vedioIds;

    public VedioPayEntity(String userId, ArrayList<String> liveIds, ArrayList<String> vedioIds) {
        this.userId = userId;
        this.liveIds = liveIds;
        this.vedioIds = vedioIds;
    }
}
