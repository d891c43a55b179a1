package com.zalnoza.medicinejd.project.personcenter.entity.request;

/**
 * Registration request body; province and city ids travel as strings, while sex is an int code.
 */
public class RegistSubmitEntity {
    public String userName;
    public String pwd;
    public String phone;
    public String proviceId;
    public String cityId;
    public String name;
    public int sex;

    public RegistSubmitEntity(String userName, String pwd, String phone, String proviceId, String cityId, String name, int sex) {
        this.userName = userName;
        this.pwd = pwd;
        this.phone = phone;
        this.proviceId = proviceId;
        this.cityId = cityId;
        this.name = name;
        this.sex = sex;
    }
}
