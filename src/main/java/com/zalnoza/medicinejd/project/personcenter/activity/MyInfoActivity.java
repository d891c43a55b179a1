/*
 * Shows the profile fields saved in the "timingedu_user" preferences and opens the phone and
 * password screens. initView checks for a stored user id; without one it shows a toast and
 * finishes without binding the views. initData fills the name, phone, gender and address labels
 * once, using a placeholder for any empty value. onResume reloads only the phone so a number saved
 * by ModifyPhoneActivity shows when the user comes back.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.utils.FormatUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

/**
 * 个人资料页
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_title, tv_name, tv_phone;
    ImageView iv_before;
    TextView tv_modify_pwd;
    TextView mTVGender;
    TextView mTVAddress;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        //是否登录
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        // A missing or empty stored user id is treated as not logged in.
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.ToastShort(mContext, "对不起，您还未登录");
            finish();
        } else {
            tv_name = findViewById(R.id.tv_name);
            tv_phone = findViewById(R.id.tv_phone);
            iv_before = findViewById(R.id.iv_left);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setText("个人资料");
            tv_modify_pwd = findViewById(R.id.tv_modify_pwd);
            mTVGender = findViewById(R.id.tv_gender);
            mTVAddress = findViewById(R.id.tv_address);
        }
    }

    @Override
    protected void initData() {
        String phone = SPUtils.getInstance("timingedu_user").getString("SP_PHONE");
        String name = SPUtils.getInstance("timingedu_user").getString("SP_USERNAME");
        String gender = SPUtils.getInstance("timingedu_user").getString("SP_USERGENDER");
        String address = SPUtils.getInstance("timingedu_user").getString("SP_USERADDRESS");
        // Each of the four fields falls back to a placeholder when empty, and gender uses
        // different wording from the other three.
        if (TextUtils.isEmpty(name)) {
            tv_name.setText("未设置");
        } else {
            tv_name.setText(name);
        }
        if (TextUtils.isEmpty(phone)) {
            tv_phone.setText("未设置");
        } else {
            // Non-empty numbers go through FormatUtil.hidePhoneCenter before display, matching
            // what onResume shows.
            tv_phone.setText(FormatUtil.hidePhoneCenter(phone));
        }
        if (TextUtils.isEmpty(gender)) {
            mTVGender.setText("未选择");
        } else {
            mTVGender.setText(gender);
        }
        if (TextUtils.isEmpty(address)) {
            mTVAddress.setText("未设置");
        } else {
            mTVAddress.setText(address);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the phone is reloaded here because ModifyPhoneActivity writes "SP_PHONE" before
        // closing, while the other fields change nowhere in the shown code.
        String phone = SPUtils.getInstance("timingedu_user").getString("SP_PHONE");
        if (TextUtils.isEmpty(phone)) {
            tv_phone.setText("未设置");
        } else {
            tv_phone.setText(FormatUtil.hidePhoneCenter(phone));
        }
    }

    @Override
    protected void initListener() {
        iv_before.setOnClickListener(this);
        tv_modify_pwd.setOnClickListener(this);
        // The phone label itself acts as the entry point to ModifyPhoneActivity.
        tv_phone.setOnClickListener(this);
    }


    @Override
    protected int getContentResId() {
        return R.layout.act_myinfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both edit screens are started normally, so this screen stays underneath and its
            // onResume runs when they close.
            case R.id.tv_phone:
                startActivity(new Intent(mContext, ModifyPhoneActivity.class));
                break;
            case R.id.tv_modify_pwd:
                startActivity(new Intent(mContext, ModifyPwdActivity.class));
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
