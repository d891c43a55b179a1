/*
 * Lets the user report an error in one question, given by the exam id extra: they tick one or more
 * of four error types, may add text, and submit. submitData2Net builds the type string and sends
 * it, with exam id, user id and text, to the SaveStuCorrectExam action. A success reply closes the
 * screen. The submit button and loading dialog are tied to the request, and either callback or
 * mHandler's 30 s timeout resets both.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.questionbank.entity.request.ReErrrorEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.OnlyFlagBEntity;
import com.zalnoza.medicinejd.utils.ResUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

public class SubmitErrorActivity extends BaseActivity{
    /**
     * Box order defines the reported type numbers: cb_1 is 1 through cb_4 is 4.
     */
    ArrayList<CheckBox> views = new ArrayList<>();
    String examId;
    Button btn_submit;
    EditText et_detail;
    String userId;
    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        views.add((CheckBox)findViewById(R.id.cb_1));
        views.add((CheckBox)findViewById(R.id.cb_2));
        views.add((CheckBox)findViewById(R.id.cb_3));
        views.add((CheckBox)findViewById(R.id.cb_4));
        et_detail = findViewById(R.id.et_detail);
        btn_submit = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        examId = getIntent().getStringExtra("INTENT_EXTRA_EXAMID");
        // finish() does not return from this method, so userId is still read after a missing exam
        // id.
        if (TextUtils.isEmpty(examId)) {
            ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.unknow_error));
            finish();
        }
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");

    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_submit:
                submitData2Net();
                break;
            default:
                break;
        }
    }

    private void submitData2Net() {
        // Checked error types joined as "1$2$..."
        StringBuffer type = new StringBuffer();
        // Example: with cb_1 and cb_3 checked the loop yields "1$3$".
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).isChecked()) {
                type.append(i+1);
                type.append("$");
            }
        }
        // Nothing checked means no request is sent, no dialog opens and the button stays enabled.
        if (TextUtils.isEmpty(type.toString())) {
            ToastUtil.ToastShort(mContext,"请选择题目出错类型");
        } else {
            // The string is non-empty here, so its last character is always "$"; trimming turns
            // "1$3$" into "1$3".
            if (String.valueOf(type.charAt(type.length()-1)).equals("$")) {
                type = type.replace(type.length()-1, type.length(), "");
            }

            // Detail text may be empty after trimming; it is sent anyway.
            String content = et_detail.getText().toString().trim();
            // Disabled while the request runs so repeated taps send nothing more. Success, error
            // and the 30 s timeout each enable it again; the callbacks drop the pending timeout.
            btn_submit.setEnabled(false);
            startMyDialog();
            mHandler.sendEmptyMessageDelayed(1001,30000);

            ArrayList<ReErrrorEntity> mList = new ArrayList<>();
            mList.add(new ReErrrorEntity(examId,userId,content,type.toString()));
            HttpEntity httpEntity = new HttpEntity("EqExamMgr","SaveStuCorrectExam",mList);
            HttpRequest.request(httpEntity, new OnRequestListener() {

                @Override
                public void onSuc(String data) {
                    mHandler.removeMessages(1001);
                    btn_submit.setEnabled(true);
                    stopMyDialog();
                    OnlyFlagBEntity entity = GsonWrapper.instanceOf().parseJson(data, OnlyFlagBEntity.class);
                    if (entity == null) {
                        ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.unknow_error));
                    } else if (entity.status == 0) {
                        // Only a true ret in the first payload entry closes the screen; false
                        // leaves it open with the button enabled for another try.
                        if (entity.payload.get(0).ret) {
                            ToastUtil.ToastShort(mContext,"反馈成功，我们会尽快进行更正，谢谢您的反馈");
                            finish();
                        }
                    } else {
                        ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.unknow_error));
                    }
                }

                @Override
                public void onError(String e) {
                    // The button is enabled again here, after the toast, so the user can resubmit
                    // once the network returns.
                    mHandler.removeMessages(1001);
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.toast_net_error));
                    btn_submit.setEnabled(true);
                }
            });
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_submit_error;
    }

    public static void toThis(Context context,String id) {
        Intent intent = new Intent(context,SubmitErrorActivity.class);
        intent.putExtra("INTENT_EXTRA_EXAMID",id);
        context.startActivity(intent);
    }

    // Request timeout: close the dialog and re-enable the submit button
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only 1001 is used here; it undoes the dialog and button state set before the
            // request, in case neither callback arrives.
            switch (msg.what) {
                case 1001:
                    stopMyDialog();
                    btn_submit.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };
}
