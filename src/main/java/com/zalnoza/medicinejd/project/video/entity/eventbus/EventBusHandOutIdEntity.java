/*
 * Event object that carries a single id string to EventBus subscribers.
 */
package com.zalnoza.medicinejd.project.video.entity.eventbus;

/**
 * 切换到另一节时的讲义id
 */
public class EventBusHandOutIdEntity {
    public String id;

    public EventBusHandOutIdEntity(String id) {
        this.id = id;
    }
}
