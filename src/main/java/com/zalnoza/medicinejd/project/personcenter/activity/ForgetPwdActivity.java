/*
 * Sets a new password for the phone number and verification code passed in by toThis.
 * checkDataIsRight2ModifyPwd validates the input locally before modifyPwd sends phone, password
 * and code to the student password-change service. The finish button stays disabled and a progress
 * dialog shows until either callback runs. A status 0 reply closes the screen; every other result
 * shows a toast and keeps the screen open.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zalnoza.medicinejd.project.personcenter.entity.request.ModifyPwdEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.OnlyMsgEntity;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

/**
 * @描述: 忘记密码界面
 */

public class ForgetPwdActivity extends BaseActivity {

    EditText mETPWDAgain, mETPWD;
    TextView mTVFinish;
    String mPhone;
    String mVerCode;

    @Override
    protected void initView() {
        mETPWDAgain = findViewById(R.id.et_pwd_again);
        mETPWD = findViewById(R.id.et_pwd);
        mTVFinish = findViewById(R.id.tv_finish);
    }

    @Override
    protected void initData() {
        // Read once here; if the screen is started without toThis, both stay null.
        mPhone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
        mVerCode = getIntent().getStringExtra("INTENT_EXTRA_VERCODE");
    }

    @Override
    protected void initListener() {

        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                checkDataIsRight2ModifyPwd();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void checkDataIsRight2ModifyPwd() {
        // Trimmed, so leading and trailing spaces never count. The confirm field is trimmed the
        // same way before the two are compared.
        String pwd = mETPWD.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.ToastShort(mContext, "密码不能为空");
            return;
        }
        // Length is counted after trimming. For example, " ab12c " trims to 5 characters and is
        // rejected.
        if (pwd.length() < 6) {
            ToastUtil.ToastShort(mContext, "密码长度不能小于6");
            return;
        }
        boolean isHasNum = false, isHasChar = false;

        // Only ASCII digits and ASCII letters count, and the loop stops once both are found. Other
        // characters are allowed but count toward neither. For example, "abcdef" fails and
        // "abc123" passes.
        for (char ch : pwd.toCharArray()) {
            if (ch <= '9' && ch >= '0') {
                isHasNum = true;
            }
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                isHasChar = true;
            }
            if (isHasChar && isHasNum)break;
        }
        if (!(isHasChar && isHasNum)) {
            ToastUtil.ToastShort(mContext, "密码必须包含字母和数字");
            return;
        }


        String pwd_again = mETPWDAgain.getText().toString().trim();

        // Only checked after the first field passes, so a mismatch is reported last.
        if (!pwd.equals(pwd_again)) {
            ToastUtil.ToastShort(mContext, "两次输入的密码必须相同");
            return;
        }
        modifyPwd(pwd);
    }

    //完成修改密码操作
    private void modifyPwd(String pwd) {
        // Disabled before sending so that a second tap cannot send the change twice.
        mTVFinish.setEnabled(false);
        ArrayList<ModifyPwdEntity> params = new ArrayList<>();
        params.add(new ModifyPwdEntity(mPhone, pwd, mVerCode));
        HttpEntity entity = new HttpEntity<>("SmStudentMgr", "StudentChangePwd", params);
        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                mTVFinish.setEnabled(true);
                stopMyDialog();

                OnlyMsgEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyMsgEntity.class);
                // Null means the reply could not be parsed as OnlyMsgEntity.
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "修改失败!");
                } else if (entity.status == 0) {
                    ToastUtil.ToastShort(mContext, "修该成功!");
                    finish();
                } else if (entity.status == 1) {
                    ToastUtil.ToastShort(mContext, "修改失败!");
                } else if (entity.status == 2) {
                    ToastUtil.ToastShort(mContext, "对不起,学员信息不存在!");
                } else if (entity.status == 3) {
                    ToastUtil.ToastShort(mContext, "验证码输入错误");
                } else {
                    ToastUtil.ToastShort(mContext, "修改失败!");
                }
            }

            @Override
            public void onError(String e) {
                mTVFinish.setEnabled(true);
                stopMyDialog();
                ToastUtil.ToastShort(mContext, "修改失败!");
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_forgetpwd;
    }

    /**
     * The extra keys must match the ones initData reads.
     */
    public static void toThis(Context context, String phone, String verCode) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra("INTENT_EXTRA_PHONE", phone);
        intent.putExtra("INTENT_EXTRA_VERCODE", verCode);
        context.startActivity(intent);
    }
}
