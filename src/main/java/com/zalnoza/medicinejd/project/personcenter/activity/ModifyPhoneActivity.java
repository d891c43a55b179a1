/*
 * Lets the user replace their phone number in two steps: request an SMS code for a typed number,
 * then submit that number with the code. Tapping the code button stores the trimmed number in
 * mPhone, then a 60-second countdown keeps the button disabled while the code request is sent.
 * Only a status 0 reply to that request sets mVerficationcodeSent; any other outcome ends the
 * countdown early so the button works again. Submitting needs that flag and sends mPhone, not the
 * field's current text. On success the number is saved under "SP_PHONE" and the screen closes.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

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
import com.zalnoza.medicinejd.project.personcenter.entity.request.ModifyPhoneEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.VerCodeEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.OnlyFlagBEntity;
import com.zalnoza.medicinejd.utils.FormatUtil;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.ResUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 修改手机页面
 */
public class ModifyPhoneActivity extends BaseActivity {

    EditText mETPhone;
    EditText mETVerficationcode;
    TextView mTVGetVerficationcode;
    TextView mTVStep;

    /**
     * Countdown length in seconds, used both for the first label and, times 1000, as the timer's
     * total duration (60 gives 60000 ms ticking every 1000 ms).
     */
    int cutdown = 60;
    CountDownTimer mCountDownTimer;
    String mPhone;
    /**
     * Set only after a status 0 reply to the code request and never cleared here, so once true it
     * stays true for the life of this screen.
     */
    boolean mVerficationcodeSent;

    @Override
    protected void initView() {
        mETPhone = findViewById(R.id.et_phone);
        mETVerficationcode = findViewById(R.id.et_verficationcode);
        mTVGetVerficationcode = findViewById(R.id.tv_getverficationcode);
        mTVStep = findViewById(R.id.tv_step);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVStep.setOnClickListener(this);
        mTVGetVerficationcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getverficationcode: //获取验证码
                checkPhoneIsRight4SendVerCode();
                break;
            case R.id.tv_step: //下一步 修改手机号
                checkDataIsRight2Next();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_modify_phone;
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its callbacks no longer update the button after the screen
        // is destroyed.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        super.onDestroy();
    }


    /**
     * 校验手机号是否合法，合法则发送验证码
     */
    private void checkPhoneIsRight4SendVerCode() {
        // Assigned before validation, so even a rejected entry replaces the number that a later
        // submit would send.
        mPhone = mETPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.ToastShort(mContext, "手机号不能为空");
        } else if (!FormatUtil.isMobileNO(mPhone)) {
            ToastUtil.ToastShort(mContext, "手机号码格式不正确，请重新输入");
        } else {
            // Disabled before the request so repeated taps cannot start a second timer or a second
            // SMS request while one is counting down.
            mTVGetVerficationcode.setEnabled(false);
            setCountDownUi();
            submitGetVercode();
        }
    }

    private void setCountDownUi() {
        // The label shows the full count at once, before the first tick arrives.
        mTVGetVerficationcode.setText("重新获取" + cutdown + "s");
        mTVGetVerficationcode.setTextColor(Color.parseColor("#cccccc"));
        // Each successful validation builds a new timer and overwrites the field, and the disabled
        // button prevents overlapping timers.
        mCountDownTimer = new CountDownTimer(cutdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms remaining shows "59s".
                mTVGetVerficationcode.setText("重新获取" + millisUntilFinished / 1000 + "s");

            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores the red text, undoing the grey set when the
                // countdown started.
                mTVGetVerficationcode.setEnabled(true);
                mTVGetVerficationcode.setClickable(true);
                mTVGetVerficationcode.setText(getString(R.string.getverficationcode));
                mTVGetVerficationcode.setTextColor(Color.parseColor("#ff0000"));
            }
        };
        mCountDownTimer.start();

    }

    /**
     * 向服务器请求验证码
     */
    private void submitGetVercode() {
        ArrayList<GetVerficationCodeEntity> params = new ArrayList<>();
        params.add(new GetVerficationCodeEntity(mPhone));
        HttpEntity entity = new HttpEntity<>("BaAppSettingMgr", "UcsSendSms", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                // A null result means the reply could not be parsed and is handled like a failed
                // request.
                VerCodeEntity entity = GsonWrapper.instanceOf().parseJson(result, VerCodeEntity.class);
                if (entity == null) {
                    //解析失败也应该可以再次获取验证码
                    mCountDownTimer.cancel();
                    // cancel() does not call onFinish(), so it is called by hand to run the same
                    // button reset as a completed countdown.
                    mCountDownTimer.onFinish();
                    return;
                }
                // On status 0 the countdown keeps running, so the user cannot ask for another code
                // until it ends.
                if (entity.status == 0) { //请求成功
                    mVerficationcodeSent = true;
                } else { //请求失败
                    //让验证码可以再次请求
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                    return;
                }
            }

            @Override
            public void onError(String e) {
                //让验证码可以再次请求
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
        });

    }

    /**
     * 检查数据是否可以进行下一步
     */
    private void checkDataIsRight2Next() {
        String verCode = mETVerficationcode.getText().toString().trim();
        if (TextUtils.isEmpty(verCode)) {
            ToastUtil.ToastShort(mContext, "验证码不能为空");
        } else if (!mVerficationcodeSent) {
            ToastUtil.ToastShort(mContext, "验证码输入错误");
        } else {
            submitModifyPhone(verCode);
        }
    }

    /**
     * 修改手机，验证码由服务器校验
     */
    private void submitModifyPhone(String verCode) {
        // Disabled to stop double submission; both callbacks turn it back on before handling the
        // reply.
        mTVStep.setEnabled(false);
        // The user id comes from the "timingedu_user" preferences that the other account screens
        // also read.
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        ArrayList<ModifyPhoneEntity> params = new ArrayList<>();
        params.add(new ModifyPhoneEntity(userId, mPhone, verCode));
        HttpEntity entity = new HttpEntity<>("SmStudentMgr", "StudentChangePhoneNum", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result);
                mTVStep.setEnabled(true);
                OnlyFlagBEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyFlagBEntity.class);
                // The && chain short-circuits, so payload is only read after the reply parses and
                // has status 0, and success also needs the first payload item's ret to be true.
                // Status 3 is reported as a wrong code, and everything else, including a null
                // parse, falls through to the generic error.
                if (entity != null && entity.status == 0 && entity.payload.get(0).ret) {
                    // Saving the number here is what lets MyInfoActivity.onResume show the new
                    // number when the user returns.
                    SPUtils.getInstance("timingedu_user").put("SP_PHONE", mPhone);
                    ToastUtil.ToastShort(mContext, "修改成功");
                    finish();
                } else if (entity != null && entity.status == 3) {
                    ToastUtil.ToastShort(mContext, "验证码输入错误");
                } else {
                    ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.unknow_error));
                }

            }

            @Override
            public void onError(String e) {
                mTVStep.setEnabled(true);
                ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.unknow_error));

            }
        });
    }
}
