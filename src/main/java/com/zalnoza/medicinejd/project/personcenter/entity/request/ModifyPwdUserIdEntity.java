package com.zalnoza.medicinejd.project.personcenter.entity.request;

/**
 * Identifies the user and carries the old and the new password.
 */
public class ModifyPwdUserIdEntity {
    public String userId;
    public String oldPwd;
    public String newPwd;

    public ModifyPwdUserIdEntity(String userId, String oldPwd, String newPwd) {
        this.userId = userId;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }
}
