/*
 * Request body holding a name, a password and a device token, each stored exactly as passed to the
 * constructor.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.request;

public class LoginSubmitEntity {
    public String name;
    public String pwd;
    public String deviceToken;

    public LoginSubmitEntity(String name, String pwd, String deviceToken) {
        this.name = name;
        this.pwd = pwd;
        this.deviceToken = deviceToken;
    }
}
