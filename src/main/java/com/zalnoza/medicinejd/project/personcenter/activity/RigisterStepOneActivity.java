/*
 * Takes a phone number, requests an SMS verification code for it and, once the server confirms
 * sending, passes the phone and the typed code on to the next screen. The caller picks the path
 * with the fromWhere extra: 0 continues registration in RigisterStepTwoActivity, 1 goes to
 * ForgetPwdActivity, and a missing extra closes the screen. A 60-second CountDownTimer locks the
 * send button, any failed send resets the timer at once, and the timer is cancelled when the
 * activity is destroyed.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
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
import com.zalnoza.medicinejd.project.personcenter.entity.request.GetVerficationCodeEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.VerCodeEntity;
import com.zalnoza.medicinejd.utils.FormatUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 注册第一步
 */
public class RigisterStepOneActivity extends BaseActivity {


    EditText mETPhone;//手机号
    EditText mETVerficationcode;//验证码
    TextView mTVGetVerficationcode;//获取验证码
    TextView mTVStep;//下一步


    /**
     * Countdown length in seconds. The timer gets cutdown * 1000 = 60000 ms, and the first label
     * reads 重新获取60s.
     */
    int cutdown = 60;
    CountDownTimer mCountDownTimer;
    String mPhone;
    /**
     * Set only when the send request returns status 0; checkDataIsRight2Next refuses to continue
     * without it.
     */
    boolean mVerficationcodeSent;
    /**
     * Flow selector from the Intent: 0 for registration, 1 for a forgotten password, -1 when the
     * extra is absent.
     */
    int mFromWhere;

    @Override
    protected void initView() {
        mETPhone = findViewById(R.id.et_phone);
        mETVerficationcode = findViewById(R.id.et_verficationcode);
        mTVGetVerficationcode = findViewById(R.id.tv_getverficationcode);
        mTVStep = findViewById(R.id.tv_step);
    }

    @Override
    protected void initData() {
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", -1);
        if (-1 == mFromWhere) {
            ToastUtil.ToastShort(mContext, "未知错误");
            finish();
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVStep.setOnClickListener(this);
        mTVGetVerficationcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_getverficationcode://点击获取验证码
                checkPhoneIsRight4SendVerCode();
                break;
            case R.id.tv_step://点击下一步
                checkDataIsRight2Next();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_rigister_step_one;
    }

    @Override
    protected void onDestroy() {
        // Stops the pending ticks so the timer no longer updates the button after the activity is
        // gone.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void checkPhoneIsRight4SendVerCode() {

        // The trimmed number is kept in mPhone because both the send request and the next screen
        // use it.
        mPhone = mETPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.ToastShort(mContext, "手机号不能为空");
            return;
        }

        if (!FormatUtil.isMobileNO(mPhone)) {
            ToastUtil.ToastShort(mContext, "手机号码格式不正确，请重新输入");
            return;
        }
        // The button stays disabled until the timer finishes or a send fails, which keeps a second
        // request from going out during the countdown.
        mTVGetVerficationcode.setEnabled(false);

        setCountDownUi();
        submitGetVercode();
    }

    private void setCountDownUi() {

        mTVGetVerficationcode.setText("重新获取" + cutdown + "s");
        mTVGetVerficationcode.setTextColor(Color.parseColor("#cccccc"));
        // Ticks every 1000 ms and shows the remaining time with integer division; for example,
        // 59990 ms gives 59s.
        mCountDownTimer = new CountDownTimer(cutdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTVGetVerficationcode.setText("重新获取" + millisUntilFinished / 1000 + "s");
            }
            @Override
            public void onFinish() {
                // Re-enables the button and restores its label. The send callbacks also call
                // onFinish directly to end the countdown early.
                mTVGetVerficationcode.setEnabled(true);
                mTVGetVerficationcode.setClickable(true);
                mTVGetVerficationcode.setText(getString(R.string.getverficationcode));
                mTVGetVerficationcode.setTextColor(Color.parseColor("#ff0000"));
            }
        };
        mCountDownTimer.start();
    }


    /**
     * 获取验证码
     */
    private void submitGetVercode() {

        ArrayList<GetVerficationCodeEntity> params = new ArrayList<>();
        params.add(new GetVerficationCodeEntity(mPhone));
        HttpEntity entity = new HttpEntity<>("BaAppSettingMgr", "UcsSendSms", params);
        HttpRequest.request(entity, new OnRequestListener() {


            @Override
            public void onSuc(String json) {
                VerCodeEntity entity;
                entity = GsonWrapper.instanceOf().parseJson(json, VerCodeEntity.class);
                // An unparsable reply, a non-zero status or a network error all cancel the timer
                // and run onFinish by hand. The user can then ask for a new code at once instead
                // of waiting out the 60 seconds.
                if (entity == null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                } else if (entity.status == 0) {
                    mVerficationcodeSent = true;
                } else {
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                }
            }

            @Override
            public void onError(String json) {

                //网络异常
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
        });
    }

    /**
     * 验证码已发送则带着它进入下一步，由服务器在提交时校验
     */
    private void checkDataIsRight2Next() {

        String verCode = mETVerficationcode.getText().toString().trim();
        if (TextUtils.isEmpty(verCode)) {
            ToastUtil.ToastShort(mContext, "验证码不能为空");
            return;
        }

        // The typed code itself is not compared here; this only blocks the next step until a send
        // has succeeded.
        if (!mVerficationcodeSent) {
            ToastUtil.ToastShort(mContext, "验证码输入错误");
            return;
        }

        // Any fromWhere other than 0 or 1 starts nothing, but the screen still finishes.
        if (mFromWhere == 0) {
            //注册
            RigisterStepTwoActivity.toThis(mContext, mPhone, verCode);
        } else if (1 == mFromWhere) {
            //忘记密码
            ForgetPwdActivity.toThis(mContext, mPhone, verCode);
        }
        finish();
    }


    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, RigisterStepOneActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }
}
