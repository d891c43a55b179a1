/*
 * Personal-center tab that reads login state from the "timingedu_user" preferences store and sends
 * taps to the login, profile, class, outline exam, download and about screens. Each resume first
 * asks the server whether the stored user id and device token are still accepted, then redraws the
 * name label. A status of 1 in the reply clears the store and forces a new login. Entries that
 * need an account check for a non-empty SP_USERID at tap time, and logout also clears the store,
 * so the methods read state afresh instead of caching it.
 */
package com.zalnoza.medicinejd.project;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.live.HttpRequest;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.project.personcenter.activity.AboutUsActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.LoginActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.MyInfoActivity;
import com.zalnoza.medicinejd.project.personcenter.entity.request.SingleLoginEntity;
import com.zalnoza.medicinejd.project.personcenter.entity.result.SinglePointEntity;
import com.zalnoza.medicinejd.project.questionbank.activity.OutLinePaperActivity;
import com.zalnoza.medicinejd.project.video.activity.MyClassActivity;
import com.zalnoza.medicinejd.project.video.activity.VedioDownActivity;
import com.zalnoza.medicinejd.utils.FormatUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

public class MineFragment extends BaseFragment
{
    /**
     * View references set in initContentView; initListener dereferences them, so it needs
     * initContentView to have run first.
     */
    ImageView mIVHead;
    TextView mTVUserName;
    TextView mTVUserInfo;
    TextView mTVMyClass;
    TextView mOutLineExam;
    TextView mTVDownLoadVedio;
    TextView mTVAboutUs;
    TextView mTVLogout;
    @Override
    public void initContentView(View viewContent)
    {
        mIVHead =  viewContent.findViewById(R.id.iv_head);
        mTVUserName = viewContent.findViewById(R.id.tv_userName);
        mTVUserInfo = viewContent.findViewById(R.id.tv_userinfo);
        mTVMyClass = viewContent.findViewById(R.id.tv_myclass);
        mOutLineExam = viewContent.findViewById(R.id.tv_outlin_exam);
        mTVDownLoadVedio = viewContent.findViewById(R.id.tv_download_vedio);
        mTVAboutUs = viewContent.findViewById(R.id.tv_aboutus);
        mTVLogout = viewContent.findViewById(R.id.tv_logout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check comes first because it may clear the store, and its success callback calls
        // setUserName again. This direct call draws the label from the current store without
        // waiting for a reply.
        checkIsSingleLogin();
        setUserName();
    }

    /**
     * No request is made when no user id is stored; the device token is sent as read, even if it
     * is empty.
     */
    private void checkIsSingleLogin(){
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        if (TextUtils.isEmpty(userId))
            return;
        String token = SPUtils.getInstance("timingedu_user").getString("SP_DEVICETOKEN");
        requestOnlyLogin(userId, token);
    }

    @Override
    protected void initListener()
    {
        mIVHead.setOnClickListener(this);
        mTVUserName.setOnClickListener(this);
        mTVUserInfo.setOnClickListener(this);
        mTVMyClass.setOnClickListener(this);
        mOutLineExam.setOnClickListener(this);
        mTVDownLoadVedio.setOnClickListener(this);
        mTVAboutUs.setOnClickListener(this);
        mTVLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Head and name share one case. While a user is logged in, setUserName disables both
            // views, so this path opens the login screen only for logged-out users.
            case R.id.iv_head:
            case R.id.tv_userName:
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            // Entries that need an account show a not-logged-in toast instead of opening their
            // screen; outline exam and about-us open without a check.
            case R.id.tv_userinfo:
                if (isLogin())
                    startActivity(new Intent(mContext, MyInfoActivity.class));
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录。");
                break;
            case R.id.tv_myclass:
                if (isLogin())
                    startActivity(new Intent(mContext, MyClassActivity.class));
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录。");
                break;
            case R.id.tv_outlin_exam:
                startActivity(new Intent(mContext, OutLinePaperActivity.class));
                break;
            case R.id.tv_download_vedio:
                if (isLogin())
                    startActivity(new Intent(mContext, VedioDownActivity.class));
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录。");
                break;
            case R.id.tv_aboutus:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.tv_logout:
                if (isLogin()){
                    showLogoutDialog();
                }else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录。");
                break;
        }
    }

    private void showLogoutDialog()
    {
        new MaterialDialog.Builder(mContext)
                .title("退出登录")
                .content("确定退出登录？")
                .positiveText(R.string.positive).positiveColorRes(R.color.main_color)
                .negativeText(R.string.nagative).negativeColorRes(R.color.main_color)
                .onAny(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // Negative only closes the dialog; positive clears the session through
                        // logout.
                        if (which == DialogAction.NEGATIVE)
                        {
                            dialog.dismiss();
                        }
                        else if (which == DialogAction.POSITIVE)
                        {
                            logout();
                        }
                    }
                }).show();
    }


    @Override
    public int getContentView() {
        return R.layout.frag_mine;
    }

    private void logout()
    {
        // Clears the whole user store rather than single keys, so the name, phone, token and
        // account type go with the id. The label is then redrawn in its logged-out form.
        SPUtils.getInstance("timingedu_user").clear();
        setUserName();
    }

    /**
     * A logged-out user sees the login/register prompt with both views clickable. A logged-in user
     * gets both views disabled and sees the stored name, else the phone passed through
     * FormatUtil.hidePhoneCenter, else an unknown-user text. For example, a user with no stored
     * name but a stored phone sees the masked phone.
     */
    private void setUserName() {
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        if (TextUtils.isEmpty(userId))
        {
            mIVHead.setEnabled(true);
            mTVUserName.setEnabled(true);
            mTVUserName.setText("登录/注册");
        }
        else {
            mIVHead.setEnabled(false);
            mTVUserName.setEnabled(false);
            String userName = SPUtils.getInstance("timingedu_user").getString("SP_USERNAME");
            if (TextUtils.isEmpty(userName))
            {
                String phone = SPUtils.getInstance("timingedu_user").getString("SP_PHONE");
                if (TextUtils.isEmpty(phone)){
                    mTVUserName.setText("未知用户");
                }else{
                    mTVUserName.setText(FormatUtil.hidePhoneCenter(phone));
                }
            }
            else {
                mTVUserName.setText(userName);
            }
        }
    }

    /**
     * Here being logged in means only that SP_USERID is non-empty; no token or server check is
     * involved.
     */
    private boolean isLogin(){
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        if (TextUtils.isEmpty(userId))
        {
            return false;
        }else {
            return true;
        }
    }

    /**
     * A stored account type equal to 2 skips the server check entirely.
     */
    private void requestOnlyLogin(String userId, String token){
        int accountType = SPUtils.getInstance("timingedu_user").getInt("SP_ACCOUNTTYPE");
        if (2 == accountType)
            return;

        // The request carries a one-element list holding the user id and token, addressed to
        // VerifyRequestToken on SmStudentMgr.
        ArrayList<SingleLoginEntity> arrayList = new ArrayList<>();
        arrayList.add(new SingleLoginEntity(userId,token));
        HttpEntity entity = new HttpEntity<>("SmStudentMgr", "VerifyRequestToken", arrayList);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                SinglePointEntity entity = GsonWrapper.instanceOf().parseJson(result, SinglePointEntity.class);
                // A null parse result or any status other than 1 leaves the session alone. Status
                // 1 logs out locally, then prompts the user to log in again.
                if (null != entity && 1 == entity.status){
                    logout();
                    new MaterialDialog.Builder(mContext)
                            .title("温馨提示")
                            .content("您的设备在其他账户上登录，请重新登录")
                            .positiveText(R.string.positive).positiveColorRes(R.color.main_color)
                            .negativeText(R.string.nagative).negativeColorRes(R.color.main_color)
                            .onAny(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {
                                    // Both buttons open the login screen, and the dialog is closed
                                    // either way.
                                    if (which == DialogAction.NEGATIVE)
                                    {
                                        startActivity(new Intent(mContext, LoginActivity.class));
                                    }
                                    else if (which == DialogAction.POSITIVE)
                                    {
                                        startActivity(new Intent(mContext, LoginActivity.class));
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                }
                // Runs after every successful reply, so the label matches the store whether or not
                // logout happened.
                setUserName();
            }

            @Override
            public void onError(String e) {

            }
        });
    }
}
