/*
 * Request body carrying the advert slot id, fixed at construction.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

/**
 * 按广告位id获取轮播图
 */
public class ImageBannerEntity {
    private String advertId;

    public ImageBannerEntity(String advertId) {
        this.advertId = advertId;
    }
}
