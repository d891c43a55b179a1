/*
 * Logs a student in: after checking that username and password are not empty, it sends them with a
 * device id to the student login service. On a status 0 reply with at least one account, only the
 * first entry is used. An account of type 2 is handed to SelectPostActivity inside the intent. Any
 * other type has its fields saved to shared preferences before the screen closes. The activity
 * adds itself to app's list in initView and is removed in onDestroy. The register and
 * forgot-password links both open RigisterStepOneActivity, told apart by the argument 0 or 1.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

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
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.personcenter.entity.request.LoginSubmitEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.LoginEntity;
import com.zalnoza.medicinejd.utils.Deviceutil;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

/**
 * @描述: 登录页面
 */

public class LoginActivity extends BaseActivity {

    EditText mETUser, mETPWD;
    TextView mTVLogin;
    final String WARNING_USERNAME = "用户名不能为空";
    final String WARNING_PWD = "密码不能为空";

    @Override
    protected void initView() {
        // Paired with app.finishActivity in onDestroy.
        app.addActivity(this);
        mETUser = findViewById(R.id.et_username);
        mETPWD = findViewById(R.id.et_pwd);
        mTVLogin = findViewById(R.id.tv_login);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.tv_rigister).setOnClickListener(this);
        mTVLogin.setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                checkDataIsRight4login();
                break;
            case R.id.tv_rigister:
                // 0 opens the register flow.
                RigisterStepOneActivity.toThis(mContext, 0);
                break;
            case R.id.tv_forget_pwd:
                // 1 opens the same activity for password recovery.
                RigisterStepOneActivity.toThis(mContext, 1);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.finishActivity(this);
    }

    private void checkDataIsRight4login() {
        String userName = mETUser.getText().toString().trim();
        String pwd = mETPWD.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.ToastShort(mContext, WARNING_USERNAME);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.ToastShort(mContext, WARNING_PWD);
            return;
        }
        // Disabled before sending to stop repeated submits. Both callbacks and dialogDismis enable
        // it again.
        mTVLogin.setEnabled(false);
        submitData(userName, pwd);
    }

    //提交用户信息,请求网络
    private void submitData(final String userName, final String pwd) {
        ArrayList<LoginSubmitEntity> params = new ArrayList<>();
        // A device identifier from Deviceutil is sent along with the credentials.
        params.add(new LoginSubmitEntity(userName, pwd, Deviceutil.getUniquePsuedoID()));
        HttpEntity entity = new HttpEntity<>("SmStudentMgr", "StudentLogin", params);
        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                mTVLogin.setEnabled(true);
                stopMyDialog();
                LoginEntity entity = GsonWrapper.instanceOf().parseJson(result, LoginEntity.class);
                // Null means the reply could not be parsed as LoginEntity.
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "登录失败，请稍后再试");
                } else {
                    if (entity.status == 0) {
                        // A status 0 reply with an empty payload is reported as a credentials
                        // failure.
                        if (entity.payload.size() != 0) {
                            //账号类型为 2 时直接跳转到选岗界面
                            if (2 == entity.payload.get(0).accountType) {
                                Intent intent = new Intent(mContext, SelectPostActivity.class);
                                // Nothing is written to preferences on this path, so SP_ISLOGIN is
                                // not set here. The account entity goes in the intent instead.
                                intent.putExtra("INTENT_EXTRA_FROMWHERE", 4);
                                intent.putExtra("INTENT_EXTRA_USER_ENTITY", entity.payload.get(0));
                                startActivity(intent);
                                finish();
                            } else {
                                // The login flag goes to the "timingedu" store and the account
                                // fields to "timingedu_user". Code that reads them must use the
                                // same store names and keys.
                                SPUtils.getInstance("timingedu").put("SP_ISLOGIN", true);
                                SPUtils.getInstance("timingedu_user").put("SP_USERNAME", entity.payload.get(0).userName);
                                SPUtils.getInstance("timingedu_user").put("SP_PHONE", entity.payload.get(0).phoneNum);
                                SPUtils.getInstance("timingedu_user").put("SP_USERID", entity.payload.get(0).id);
                                SPUtils.getInstance("timingedu_user").put("SP_DEVICETOKEN", entity.payload.get(0).requestToken);
                                SPUtils.getInstance("timingedu_user").put("SP_ACCOUNTTYPE", entity.payload.get(0).accountType);
                                SPUtils.getInstance("timingedu_user").put("SP_USERADDRESS", entity.payload.get(0).address);
                                SPUtils.getInstance("timingedu_user").put("SP_USERGENDER", entity.payload.get(0).stuSex);
                                finish();
                            }
                        } else {
                            ToastUtil.ToastShort(mContext, "登录失败，请检查手机号和密码");
                        }
                    } else {
                        // Any non-zero status shows the same credentials message.
                        ToastUtil.ToastShort(mContext, "登录失败,请检查手机号和密码");
                    }
                }
            }

            @Override
            public void onError(String e) {
                // Logs the error text before the button and dialog are reset.
                L.Li(e);
                mTVLogin.setEnabled(true);
                stopMyDialog();
                ToastUtil.ToastShort(mContext, "网络连接失败，请检查网络。");
            }
        });
    }

    @Override
    public void dialogDismis() {
        if (mTVLogin != null)
            mTVLogin.setEnabled(true);
    }
}
