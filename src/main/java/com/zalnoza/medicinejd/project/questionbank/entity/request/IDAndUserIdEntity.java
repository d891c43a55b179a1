/*
 * Pairs a generic id with a user id; the constructor takes them in that order.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.request;

public class IDAndUserIdEntity {

    public String id;
    public String userId;

    public IDAndUserIdEntity(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }
}
