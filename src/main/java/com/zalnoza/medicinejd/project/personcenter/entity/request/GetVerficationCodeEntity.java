/*
 * Request body carrying a single phone number, set once in the constructor.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.request;

public class GetVerficationCodeEntity {
    public String phoneNum;

    public GetVerficationCodeEntity(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
