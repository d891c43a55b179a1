/*
 * Event object carrying a video url, which OnLinePlayAuditionVedioActivity plays when it receives
 * the event.
 */
package com.zalnoza.medicinejd.project.video.entity.eventbus;

/**
 * 切换到另一节时的视频地址
 */
public class EventBusVedioUrlEntity {
    public String url;

    public EventBusVedioUrlEntity(String url) {
        this.url = url;
    }
}
