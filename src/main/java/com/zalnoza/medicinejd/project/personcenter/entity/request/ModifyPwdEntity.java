package com.zalnoza.medicinejd.project.personcenter.entity.request;

/**
 * Pairs a phone number with a password, both stored exactly as given, and the SMS code the user
 * typed, checked by the server.
 */
public class ModifyPwdEntity {
    public String phoneNum;
    public String pwd;
    public String verCode;

    public ModifyPwdEntity(String phoneNum, String pwd, String verCode) {
        this.phoneNum = phoneNum;
        this.pwd = pwd;
        this.verCode = verCode;
    }
}
