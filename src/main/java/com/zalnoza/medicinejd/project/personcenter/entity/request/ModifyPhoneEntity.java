package com.zalnoza.medicinejd.project.personcenter.entity.request;

/**
 * The stored field is spelled phonenum, so a name-based serializer emits that key rather than
 * phoneNum.
 */
public class ModifyPhoneEntity {
    private String id;
    private String phonenum;

    public ModifyPhoneEntity(String id, String phoneNum) {
        this.id = id;
        this.phonenum = phoneNum;
    }
}
