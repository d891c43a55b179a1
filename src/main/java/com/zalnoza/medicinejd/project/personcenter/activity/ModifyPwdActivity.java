/*
 * Changes the logged-in user's password after checking the three input fields on the device.
 * checkDataIsRIght2Next checks the inputs in a fixed order and stops at the first failure with a
 * toast. The order is: old password present, new password present, new differs from old, length at
 * least 6, contains an ASCII letter and digit, repeat matches. Only then does submitData4ModifyPwd
 * disable the finish button and send user id, old and new password. Each reply status is then
 * turned into a toast.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.live.HttpRequest;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.request.ModifyPwdUserIdEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.OnlyMsgEntity;
import com.zalnoza.medicinejd.utils.KeyboardUtil;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity {

    EditText mETOldPWD;
    EditText mETPWD;
    EditText mETPWDAgain;
    TextView mTVFinish;

    @Override
    protected void initView() {
        mETOldPWD = findViewById(R.id.et_oldpwd);
        mETPWD = findViewById(R.id.et_pwd);
        mETPWDAgain = findViewById(R.id.et_pwd_again);
        mTVFinish = findViewById(R.id.tv_finish);
    }

    @Override
    protected void initListener() {
        mTVFinish.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish: //完成
                checkDataIsRIght2Next();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_modify_pwd;
    }

    /**
     * 检验数据是否正确，去进行下一步
     */
    private void checkDataIsRIght2Next() {
        String oldPwd = mETOldPWD.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.ToastShort(mContext, "旧密码不能为空");
            return;
        }

        String pwd = mETPWD.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.ToastShort(mContext, "新密码不能为空");
            return;
        }

        // Both values are trimmed first, so " abc123" and "abc123" count as the same password.
        if (oldPwd.equals(pwd)) {
            ToastUtil.ToastShort(mContext, "新密码不能和旧密码相同");
            return;
        }

        // Length is measured after trimming and checked after the equality test, so a short
        // password equal to the old one gets the "same as old" message.
        if (pwd.length() < 6) {
            ToastUtil.ToastShort(mContext, "密码长度不能小于6");
            return;
        }
        //判断密码是否包含字母，数字
        boolean isHasNum = false;
        boolean isHasChar = false;
        // Only ASCII digits and ASCII letters count: "abcdef" sets only isHasChar and is rejected,
        // while "abc123" sets both flags at '1'.
        for (char ch : pwd.toCharArray()) {
            if (ch >= '0' && ch <= '9') {
                isHasNum = true;
            }

            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                isHasChar = true;
            }

            // Both flags stay true once set, so the rest of the string does not need scanning.
            if (isHasChar && isHasNum) { //有数字和字母就退出循环
                break;
            }
        }
        if (isHasChar && isHasNum) { //如果数字和字母两个条件都满足
            // The repeat field is read only after the strength check passes, so a mismatch is
            // reported only for an otherwise acceptable password.
            String pwd_again = mETPWDAgain.getText().toString().trim();
            if (!pwd.equals(pwd_again)) {
                ToastUtil.ToastShort(mContext, "两次输入的密码必须相同");
                return;
            }
            //调用接口修改密码
            submitData4ModifyPwd(oldPwd, pwd);
        } else {
            ToastUtil.ToastShort(mContext, "密码必须包含字母和数字");
        }


    }

    /**
     * 修改密码
     */
    private void submitData4ModifyPwd(String oldPwd, String pwd) {
        // Disabled against double submission; both callbacks re-enable it before reacting to the
        // reply.
        mTVFinish.setEnabled(false);
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        ArrayList<ModifyPwdUserIdEntity> params = new ArrayList<>();
        params.add(new ModifyPwdUserIdEntity(userId, oldPwd, pwd));
        HttpEntity entity = new HttpEntity<>("SmStudentMgr", "StudentModifyPwd", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                mTVFinish.setEnabled(true);
                // An unparsable reply gets the same network-failure message as a transport error.
                OnlyMsgEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyMsgEntity.class);
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "链接网络失败请稍后重试");
                    return;
                } else if (entity.status == 0) {
                    ToastUtil.ToastShort(mContext, "修改密码成功");
                    finish();
                    // finish() only asks for the screen to close, so the activity is still there
                    // to hide the soft keyboard.
                    KeyboardUtil.hideSoftInput(ModifyPwdActivity.this);
                } else if (entity.status == 1) {
                    ToastUtil.ToastShort(mContext, "修改密码失败");
                } else if (entity.status == 2) {
                    ToastUtil.ToastShort(mContext, "对不起,旧密码输入错误!");
                } else {
                    ToastUtil.ToastShort(mContext, "链接网络失败请稍后重试");
                    return;
                }
            }

            @Override
            public void onError(String e) {
                mTVFinish.setEnabled(true);
                L.Li(e);
                ToastUtil.ToastShort(mContext, "链接网络失败请稍后重试");
            }
        });
    }
}
