/*
 * Request body pairing a user id with a request token; both are private and set only through the
 * constructor.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.request;

public class SingleLoginEntity {
    private String userId;
    private String requestToken;

    public SingleLoginEntity(String userId, String requestToken) {
        this.userId = userId;
        this.requestToken = requestToken;
    }
}
