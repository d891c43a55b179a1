/*
 * Event object wrapping a list of ids; the constructor keeps the given list itself, not a copy.
 */
package com.zalnoza.medicinejd.project.video.entity.eventbus;

import java.util.ArrayList;

/**
 * 购买成功，ids为已购买的班次id
 */
public class EventBusBuySucEntity {
    public ArrayList<String> ids;

    public EventBusBuySucEntity(ArrayList<String> ids) {
        this.ids = ids;
    }
}
