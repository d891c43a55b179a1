package com.zalnoza.medicinejd.project.personcenter.entity.request;

/**
 * The stored field is spelled phonenum, so a name-based serializer emits that key rather than
 * phoneNum. verCode is the SMS code the user typed, checked by the server.
 */
public class ModifyPhoneEntity {
    private String id;
    private String phonenum;
    private String verCode;

    public ModifyPhoneEntity(String id, String phoneNum, String verCode) {
        this.id = id;
        this.phonenum = phoneNum;
        this.verCode = verCode;
    }
}
