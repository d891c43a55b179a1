package com.zalnoza.medicinejd.project.personcenter.entity.request;

/**
 * Registration request body; province and city ids travel as strings, while sex is an int code;
 * verCode is the SMS code the user typed, checked by the server.
 */
public class RegistSubmitEntity {
    public String userName;
    public String pwd;
    public String phone;
    public String proviceId;
    public String cityId;
    public String name;
    public int sex;
    public String verCode;

    public RegistSubmitEntity(String userName, String pwd, String phone, String proviceId, String cityId, String name, int sex, String verCode) {
        this.userName = userName;
        this.pwd = pwd;
        this.phone = phone;
        this.proviceId = proviceId;
        this.cityId = cityId;
        this.name = name;
        this.sex = sex;
        this.verCode = verCode;
    }
}
