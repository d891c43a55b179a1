/*
 * Shows the error-prone question groups for the course type stored in preferences, along with the
 * signed-in user's total and xiaoMie counts. initData reads the course type id and requests the
 * group list with ErrorProneList. onResume reads the user id, closes the screen when it is empty,
 * and otherwise requests the counts with ErrorProneCount. Tapping a row requests that row's
 * questions by catalog id; a non-empty answer is kept in mExamDatas and
 * DoExercise_TestModelActivity is opened in easy-error mode with the row's chapter id. The intent
 * carries only that flag and chapter id; the kept questions are posted on the default EventBus
 * when this screen stops.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.adapter.ExamPaperAdapter;
import com.zalnoza.medicinejd.project.questionbank.entity.request.EasyErrorDoTrackEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.EasyErrorListEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.EasyErrorQuestionEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.EasyErrorEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.EasyErrorFootEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * desc：易错题
 */
public class EasyErrorActivity extends BaseActivity {


    RecyclerView rv_content;
    TextView tv_right_do, tv_total, tv_title;
    ImageView mIVBefore;

    ExamPaperAdapter mAdapter;
    /**
     * Backing list handed to the adapter at construction; parseListData refills it in place so the
     * adapter keeps seeing the same list object.
     */
    ArrayList<EasyErrorEntity.PayloadBean> mDatas = new ArrayList<>();
    String userId;
    String token;
    /**
     * Read once in initData and sent in all three requests of this screen.
     */
    String courseTypeId;
    /**
     * Questions from the most recent successful per-catalog request; stays null until one
     * succeeds, and onStop posts only a non-null value.
     */
    List<TestQuestionEntity.PayloadBean> mExamDatas;

    /**
     * Message 1001 closes the loading dialog and switches to the network-error view; both list
     * callbacks remove any pending 1001 so it cannot fire after an answer has arrived.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    stopMyDialog();
                    showNetError();
                    break;
            }
        }
    };

    @Override
    protected int getContentResId() {
        return R.layout.act_easy_error;
    }

    @Override
    protected void initView() {

        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        mIVBefore = findViewById(R.id.iv_left);
        ((TextView) findViewById(R.id.tv_title)).setText("易错题");
        tv_total = findViewById(R.id.tv_total);
        tv_right_do = findViewById(R.id.tv_right_do);
        // Creates mAdapter, which initListener and parseListData rely on being non-null.
        initContentView();
    }

    private void initContentView() {
        rv_content = findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        rv_content.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The adapter is built over mDatas itself, so changes to mDatas followed by
        // notifyDataSetChanged redraw the rows.
        rv_content.setAdapter(mAdapter = new ExamPaperAdapter(mDatas, mContext));
    }


    @Override
    protected void initData() {
        courseTypeId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        requestListData();
    }

    private void requestListData() {
        ArrayList<EasyErrorListEntity> params = new ArrayList<>();
        // The request body is a one-element list holding the course type id, a null second value
        // and 0.
        params.add(new EasyErrorListEntity(courseTypeId, null, 0));
        HttpEntity httpEntity = new HttpEntity<>("EqExamMgr", "ErrorProneList", params, token);
        startMyDialog();
        HttpRequest.request(httpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result + "============list===========");
                // Hides the error view first so that a retry started from the network-error view
                // clears it once any answer comes back.
                hideNetError();
                stopMyDialog();
                mHandler.removeMessages(1001);
                EasyErrorEntity entity = GsonWrapper.instanceOf().parseJson(result, EasyErrorEntity.class);
                if (entity == null) {
                    showNotData();
                    return;
                }
                // A list is shown only for status 0 with at least one item; for example status 0
                // with 3 groups fills three rows, while status 0 with no groups or any non-zero
                // status shows the empty-data view.
                if (entity.status == 0 && entity.payload.size() != 0) {
                    parseListData(entity.payload);
                } else {
                    showNotData();
                }
            }

            @Override
            public void onError(String e) {
                showNetError();
                stopMyDialog();
                mHandler.removeMessages(1001);
            }
        });
    }

    /**
     * Replaces rather than appends, so repeated loads or retries never duplicate rows.
     */
    private void parseListData(List<EasyErrorEntity.PayloadBean> payload) {
        mDatas.clear();
        mDatas.addAll(payload);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The login check and the count request run on every resume, so the counts are re-read each
     * time the user comes back to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.ToastShort(mContext, "您还未登录");
            finish();
        } else {
            requestFootData();
        }

    }

    /**
     * Runs without the loading dialog; a failed or empty answer only shows a toast, and a
     * transport error is only logged.
     */
    private void requestFootData() {
        ArrayList<EasyErrorDoTrackEntity> params = new ArrayList<>();
        params.add(new EasyErrorDoTrackEntity(courseTypeId, userId));
        HttpEntity httpEntity = new HttpEntity<>("EqExamMgr", "ErrorProneCount", params, token);
        HttpRequest.request(httpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                EasyErrorFootEntity entity = GsonWrapper.instanceOf().parseJson(result, EasyErrorFootEntity.class);
                L.Li(result + "======================做题记录");
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "请求做题记录网络错误");
                    return;
                }

                if (entity.status == 0 && entity.payload.size() != 0) {
                    // Only the first payload element is read: allCount goes to tv_total and
                    // xiaoMieCount to tv_right_do.
                    tv_total.setText(String.valueOf(entity.payload.get(0).allCount));
                    tv_right_do.setText(String.valueOf(entity.payload.get(0).xiaoMieCount));
                } else {
                    ToastUtil.ToastShort(mContext, "请求做题记录网络错误");
                }
            }

            @Override
            public void onError(String e) {
                L.Li("易错题足迹请求错误");
            }
        });
    }

    @Override
    protected void initListener() {
        mIVBefore.setOnClickListener(this);

        mAdapter.setOnRvItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row's catalogId selects the questions; its chapterId is only forwarded to
                // the next screen.
                requestExamData(mDatas.get(position).catalogId, mDatas.get(position).chapterId);
            }
        });
    }

    /**
     * chapterId is final because the anonymous listener below reads it when the answer arrives.
     */
    private void requestExamData(String catalogId, final String chapterId) {
        ArrayList<EasyErrorQuestionEntity> params = new ArrayList<>();
        params.add(new EasyErrorQuestionEntity(userId, courseTypeId, catalogId));
        HttpEntity httpEntity = new HttpEntity<>("EqExamMgr", "GetErrorProneExamByCatalogId", params, token);
        startMyDialog();
        HttpRequest.request(httpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                stopMyDialog();
                TestQuestionEntity entity = GsonWrapper.instanceOf().parseJson(result, TestQuestionEntity.class);
                if (entity == null) {
                    ToastUtil.ToastShort(mContext, "请求试卷失败");
                    return;
                }

                if (entity.status == 0 && entity.payload.size() != 0) {
                    L.Li(entity.payload.size() + "=========题数=========");
                    // Kept in a field instead of the intent; onStop hands it on through the
                    // EventBus.
                    mExamDatas = entity.payload;
                    Intent intent = new Intent(mContext, DoExercise_TestModelActivity.class);
                    // Tells the exercise screen to run in easy-error mode.
                    intent.putExtra("INTENT_EXTRA_EXAM_ISEASYERROR", true); //启动易错题模式
                    intent.putExtra("INTENT_EXTRA_EXAM_CHAPTER", chapterId);
                    startActivity(intent);
                } else {
                    ToastUtil.ToastShort(mContext, "请求试卷失败");
                }
            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                ToastUtil.ToastShort(mContext, "请求试卷失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The network-error view retries the list request.
            case R.id.rl_net_error:
                requestListData();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Posts the latest loaded questions on the default EventBus each time this screen stops, e.g.
     * right after it starts the exercise screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mExamDatas != null) {
            EventBus.getDefault().post(mExamDatas);
        }
    }
}
