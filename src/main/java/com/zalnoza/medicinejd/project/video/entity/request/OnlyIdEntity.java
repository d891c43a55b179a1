/*
 * Request body with a single id field, set at construction.
 */
package com.zalnoza.medicinejd.project.video.entity.request;

public class OnlyIdEntity {
    private String id;

    public OnlyIdEntity(String id) {
        this.id = id;
    }
}
