/*
 * Shows a chapter section's title, name and the current year, with two buttons that load the
 * section's questions through GetSectionExam and open either practice mode or exam mode. initData
 * reads the chapter and section ids from the intent and the user id from preferences, and closes
 * the screen when the user id or the section id is empty. requestData arms a 30-second handler
 * message that closes the loading dialog if no answer arrives; both callbacks and onDestroy remove
 * it. Loaded questions are kept in mDatas and posted on the default EventBus in onStop, while the
 * intents carry only ids or the question count.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.questionbank.entity.request.IDAndUserIdEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.ResUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * desc:章节练习详情
 */
public class ExamDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView mIVLeft;
    Button btn_test, btn_exam;

    /**
     * chapterId and sectionId come from the extras set by toThis; userId comes from the
     * "timingedu_user" preferences.
     */
    String chapterId, userId, sectionId;
    /**
     * Null until a load succeeds; onStop posts it only when it is non-null.
     */
    List<TestQuestionEntity.PayloadBean> mDatas;

    @Override
    protected int getContentResId() {
        return R.layout.act_exam_detail;
    }

    @Override
    protected void initView() {

        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        ((TextView) findViewById(R.id.tv_title)).setText(ResUtil.getResString(mContext, R.string.chapter_section_title));
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("INTENT_EXTRA_SECTION_NAME"));
        ((TextView) findViewById(R.id.tv_year)).setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        mIVLeft = findViewById(R.id.iv_left);
        btn_test = findViewById(R.id.btn_test);
        btn_exam = findViewById(R.id.btn_exam);
    }

    @Override
    protected void initData() {
        chapterId = getIntent().getStringExtra("INTENT_EXTRA_EXAM_CHAPTER");
        sectionId = getIntent().getStringExtra("INTENT_SECTION_ID");
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        // Both branches finish, so an empty value in either the user id or the section id closes
        // the screen before any button can be used.
        if (TextUtils.isEmpty(userId)) {
            finish();
        } else if (TextUtils.isEmpty(sectionId)) {
            finish();
        }
    }

    @Override
    protected void initListener() {
        mIVLeft.setOnClickListener(this);
        btn_test.setOnClickListener(this);
        btn_exam.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test:
                requestData(true);
                break;
            case R.id.btn_exam:
                requestData(false);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * isTestMode is true for practice mode and false for exam mode.
     */
    private void requestData(final boolean isTestMode) {
        ArrayList<IDAndUserIdEntity> params = new ArrayList<>();
        params.add(new IDAndUserIdEntity(sectionId, userId));
        // The section id and user id are sent as a one-element list; this entity is built without
        // a token argument.
        HttpEntity httpEntity = new HttpEntity<>("EqExamMgr", "GetSectionExam", params);
        startMyDialog();
        // Closes the loading dialog if no answer came within 30 s; the callbacks and onDestroy
        // remove this message.
        mHandler.sendEmptyMessageDelayed(1000, 30000);
        HttpRequest.request(httpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result);
                mHandler.removeMessages(1000);
                stopMyDialog();
                TestQuestionEntity entity = GsonWrapper.instanceOf().parseJson(result, TestQuestionEntity.class);
                // The null check comes first so a failed parse never reaches the status test. For
                // example, status 0 with 20 questions opens a mode screen, while a non-zero status
                // or an empty payload shows the failure toast.
                if (entity != null && entity.status == 0 && entity.payload.size() != 0) {
                    mDatas = entity.payload;
                    // Practice mode gets the chapter and section ids through
                    // DoExercise_TestModelActivity.toThis; exam mode gets only the question count.
                    if (isTestMode) {
                        //进入测试模式
                        DoExercise_TestModelActivity.toThis(mContext, chapterId, sectionId);
                    } else { //进入考试模式
                        Intent intent = new Intent(mContext, DoExercise_ExamModelActivity.class);
                        // The value sent is the number of loaded questions; for example, 50
                        // questions give 50.
                        intent.putExtra("INTENT_EXTRA_EXAM_TIME", mDatas.size());
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.ToastShort(mContext, "加载失败");
                }
            }

            @Override
            public void onError(String e) {
                mHandler.removeMessages(1000);
                stopMyDialog();
                L.Li(e);
                ToastUtil.ToastShort(mContext, "加载失败");
            }
        });
    }

    /**
     * Message 1000 only closes the loading dialog; no error view is shown for it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    stopMyDialog();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot run after the activity is destroyed.
        mHandler.removeMessages(1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posts the loaded questions on the default EventBus whenever the screen stops, including
        // right after it opens a mode screen.
        if (mDatas != null) {
            EventBus.getDefault().post(mDatas);
        }
    }


    /**
     * The three extra keys must match the ones read in initView and initData.
     */
    public static void toThis(Context context, String chapterId, String sectionId, String sectionName) {
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra("INTENT_EXTRA_EXAM_CHAPTER", chapterId);
        intent.putExtra("INTENT_SECTION_ID", sectionId);
        intent.putExtra("INTENT_EXTRA_SECTION_NAME", sectionName);
        context.startActivity(intent);
    }
}
