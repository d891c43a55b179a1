/*
 * Validates the user code and password typed on the second registration screen. It forwards them,
 * with the phone and verification code received from step one, to RigisterFinishActivity. Checks
 * run in order and stop at the first failure with a toast; only a fully valid form starts the next
 * screen and closes this one.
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
import com.zalnoza.medicinejd.utils.ToastUtil;

/**
 * 注册第二步
 */
public class RigisterStepTwoActivity extends BaseActivity {


    EditText mETUserCode;
    EditText mETPWD;
    EditText mETPWDAgain;

    TextView mTVStep;

    String mPhone;
    String mVerCode;

    @Override
    protected void initView() {
        mETUserCode = findViewById(R.id.et_usercode);
        mETPWD = findViewById(R.id.et_pwd);
        mETPWDAgain = findViewById(R.id.et_pwd_again);
        mTVStep = findViewById(R.id.tv_step);
    }

    @Override
    protected void initData() {
        // RigisterStepOneActivity.toThis supplies these extras. Only the phone is required; the
        // verification code is forwarded as read.
        mPhone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
        mVerCode = getIntent().getStringExtra("INTENT_EXTRA_VERCODE");
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.ToastShort(mContext,"未知错误");
            finish();
        }
    }

    @Override
    protected void initListener() {
        mTVStep.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_step://下一步
                checkDataIsRIght2Next();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_rigister_step_two;
    }


    /**
     * 检查数据的合法性
     */
    private void checkDataIsRIght2Next() {

        String userCode = mETUserCode.getText().toString().trim();
        if (TextUtils.isEmpty(userCode)) {
            ToastUtil.ToastShort(mContext, "学员代码不能为空");
            return;
        }

        // Length is checked before the character rule: "abc" fails here, "ab_12" passes this check
        // but fails the pattern below, and "ab12" passes both.
        if (userCode.length() < 4|| userCode.length() > 20) {
            ToastUtil.ToastShort(mContext, "学员代码不能小于4 不能大于20");
            return;
        }

        if (!userCode.matches("^[a-zA-Z0-9]+$")) {
            ToastUtil.ToastShort(mContext, "学员代码只能输入字母和数字");
            return;
        }

        String pwd = mETPWD.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.ToastShort(mContext, "密码不能为空");
            return;
        }

        // The password is trimmed before checking, so surrounding spaces neither count toward the
        // six characters nor get passed on.
        if (pwd.length() < 6) {
            ToastUtil.ToastShort(mContext, "密码长度不能小于6");
            return;
        }

        // Scans for at least one ASCII digit and one ASCII letter and stops as soon as both are
        // seen. For example, "abc123" stops at '1', while "abcdef" or "123456" fail the check
        // below.
        boolean isHasNum = false;
        boolean isHasChar = false;
        for (char c : pwd.toCharArray()) {
            if (c>='0' && c<='9') {
                isHasNum = true;
            }

            if ((c>='A' && c<='Z') || (c>='a' && c<='z')) {
                isHasChar = true;
            }
            if (isHasChar&&isHasNum) {
                break;
            }
        }

        if (!(isHasChar&&isHasNum)) {
            ToastUtil.ToastShort(mContext, "密码必须包含字母和数字");
            return;
        }

        String pwd_again = mETPWDAgain.getText().toString().trim();

        // The confirmation is trimmed the same way, so it must equal the trimmed password.
        if (!pwd.equals(pwd_again)) {
            ToastUtil.ToastShort(mContext, "两次输入的密码必须相同");
            return;
        }


        // The credentials travel to the final step as Intent extras and are only submitted there.
        RigisterFinishActivity.toThis(mContext,mPhone,userCode,pwd,mVerCode);
        finish();
    }


    public static void toThis(Context context, String phone, String verCode) {
        Intent intent = new Intent(context, RigisterStepTwoActivity.class);
        intent.putExtra("INTENT_EXTRA_PHONE",phone);
        intent.putExtra("INTENT_EXTRA_VERCODE",verCode);
        context.startActivity(intent);
    }
}
