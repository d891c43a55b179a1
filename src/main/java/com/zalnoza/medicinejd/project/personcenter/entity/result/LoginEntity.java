/*
 * Holds a login reply: status, path, type and token in the envelope, with user records in payload.
 * PayloadBean implements Serializable, so a whole user record can be put into an Intent or Bundle.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.result;

import java.io.Serializable;
import java.util.List;

public class LoginEntity {
    public int status;
    public String path;
    /**
     * id, paramz and app are declared Object, so they take any value with no fixed type.
     */
    public Object id;
    public String token;
    public Object paramz;
    public Object app;
    public String res;
    public String type;
    public List<PayloadBean> payload;

    public static class PayloadBean implements Serializable {
        public String userName;
        public Object email;
        public String phoneNum;
        public String stuSex;
        public String id;
        public String name;
        public Object stuHeadPic;
        public String address;
        public String requestToken;
        public int accountType;
        public List<String> courseTypeIds;
    }
}
