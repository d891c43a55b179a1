package com.zalnoza.medicinejd.project.personcenter.entity.request;

/**
 * Pairs a phone number with a password, both stored exactly as given.
 */
public class ModifyPwdEntity {
    public String phoneNum;
    public String pwd;

    public ModifyPwdEntity(String phoneNum, String pwd) {
        this.phoneNum = phoneNum;
        this.pwd = pwd;
    }
}
