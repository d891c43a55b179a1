/*
 * Shows the units of one exam paper and lets the user open a unit as an exam or save several units
 * for offline use. initData reads the launch extras from toThis and calls requestData, which loads
 * the unit list into mDatas, the same list the adapter draws. Tapping a unit runs requestExamData
 * and starts the exam screen, while the edit toggle shows check boxes whose ticks fill
 * mDownloadDatas. The download button then runs the chain downloadExam, downloadNext, downFinish,
 * which shares downNum and ends in cancleDownload to leave edit mode. mHandler turns a list
 * request that has no answer within 20 seconds into the network-error view.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalnoza.entity.DownExam;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.adapter.UnitAdapter;
import com.zalnoza.medicinejd.project.questionbank.entity.request.ExamUnitListEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.ExamUnitQustionEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.ExamPaperUnitEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.project.questionbank.utils.SPOutlineUtils;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ExamPaperUnitAcitity extends BaseActivity {

    TextView tv_title;
    TextView tv_right;
    ImageView iv_right;
    RelativeLayout rl_bottom;
    TextView tv_select;

    String examId;//试卷id
    /**
     * Starts true so the edit toggle on iv_right does nothing until requestData has received a
     * non-empty unit list. Every requestData outcome other than that sets it back to true.
     */
    boolean isNetError = true;
    boolean isRandomExam;//是否是随机测试试卷
    String mockName;
    RecyclerView rv_content;

    UnitAdapter mAdapter;
    /**
     * The adapter keeps this same list object, so parseData and notifyAdaptre change it in place
     * and only notify the adapter.
     */
    ArrayList<ExamPaperUnitEntity.PayloadBean> mDatas = new ArrayList<>();
    /**
     * Selected units in the order they were ticked, and downNum indexes this list during a
     * download chain.
     */
    ArrayList<ExamPaperUnitEntity.PayloadBean> mDownloadDatas = new ArrayList<>();
    /**
     * Kept apart from mDownloadDatas: it goes up or down by one per check-box event, is shown in
     * tv_select, and cancleDownload sets it back to 0.
     */
    int checkedNum;
    String token;
    /**
     * Set only by a successful requestExamData. onStop posts it on the EventBus, and it stays null
     * if no unit was opened.
     */
    List<TestQuestionEntity.PayloadBean> mExamDatas;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this,R.drawable.shape_bg_statusbar_main_color);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("试卷单元");

        tv_right = findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);

        iv_right = findViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);

        rl_bottom = findViewById(R.id.rl_bottom);
        tv_select = findViewById(R.id.tv_select);

        rv_content = findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        // mDatas is empty here and is filled later by parseData.
        mAdapter = new UnitAdapter(mDatas, mContext);
        rv_content.setAdapter(mAdapter);
        rv_content.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));

    }

    @Override
    protected void initData() {
        // These keys must match the ones toThis writes, or the defaults apply: null strings and
        // false for the random flag.
        mockName = getIntent().getStringExtra("INTENT_EXTRA_EXAM_MOCKNAME");
        isRandomExam = getIntent().getBooleanExtra("INTENT_EXTRA_EXAM_ISRANDOM",false);
        examId = getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID");
        requestData();
    }
    private void requestData() {

        ArrayList<ExamUnitListEntity> params = new ArrayList<>();
        params.add(new ExamUnitListEntity(examId));
        // The random flag picks the server method: the RtTest name for random papers, the Mock
        // name otherwise. The service name stays the same.
        String res = isRandomExam ? "GetRtTestPageList" : "GetMockTestPageList";

        HttpEntity<ExamUnitListEntity> entity = new HttpEntity<ExamUnitListEntity>("EqExamMgr", res, params, token);
        startMyDialog();
        // Arms a 20-second timeout (20000 ms). Both callbacks remove message 1001 first, so the
        // handler only shows the error view when neither callback has run in time.
        mHandler.sendEmptyMessageDelayed(1001, 20000L);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {

                mHandler.removeMessages(1001);
                stopMyDialog();
                hideNetError();

                L.Li(result);
                ExamPaperUnitEntity entity =  GsonWrapper.instanceOf().parseJson(result,ExamPaperUnitEntity.class);
                if (entity==null){
                    showNotData();
                    isNetError = true;
                }else {
                    // Only status 0 with a non-empty payload counts as loaded. A null parse, any
                    // other status or an empty payload shows the no-data view and keeps edit mode
                    // disabled.
                    if (entity.status==0){
                        if (entity.payload.size()==0){
                            showNotData();
                            isNetError = true;
                        }else {
                            isNetError = false;
                            parseData(entity.payload);
                        }
                    }else {
                        showNotData();
                        isNetError = true;
                    }
                }

            }

            @Override
            public void onError(String e) {

                mHandler.removeMessages(1001);
                stopMyDialog();
                showNetError();
                isNetError = true;

            }
        });
    }
    /**
     * Replaces rather than appends, so a retry through rl_net_error never shows units twice.
     */
    private void parseData(List<ExamPaperUnitEntity.PayloadBean> payload) {

        mDatas.clear();
        mDatas.addAll(payload);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_before).setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);

        mAdapter.setOnRvItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the unit's time to requestExamData, which forwards it to the exam screen
                // as an extra.
                requestExamData(mDatas.get(position).unitId,mDatas.get(position).time);
            }
        });
        mAdapter.setOnCheckBoxClickListener(new UnitAdapter.OnCheckBoxClickListener() {
            @Override
            public void onClick(boolean isSelect, int position) {
                // Each tick adds the unit and each untick removes the first matching entry, so the
                // order in mDownloadDatas follows the order of the ticks.
                if (isSelect){
                    checkedNum++;
                    mDownloadDatas.add(mDatas.get(position));
                }else {
                    checkedNum--;
                    mDownloadDatas.remove(mDatas.get(position));
                }
                tv_select.setText(String.valueOf(checkedNum));
            }
        });
    }

    private void requestExamData(final String unitId,final int time) {

        ArrayList<ExamUnitQustionEntity> params = new ArrayList<>();
        params.add(new ExamUnitQustionEntity(unitId));
        // No timeout message is armed here, unlike requestData. The dialog is closed only by one
        // of the two callbacks below.
        String res = isRandomExam ? "GetRtTestExamInfoOfUnit" : "GetMockExamInfoOfUnit";
        HttpEntity<ExamUnitQustionEntity> entity = new HttpEntity<ExamUnitQustionEntity>("EqExamMgr", res, params, token);
        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                stopMyDialog();
                TestQuestionEntity entity = GsonWrapper.instanceOf().parseJson(result,TestQuestionEntity.class);
                if (entity==null){
                    ToastUtil.ToastShort(mContext,"试卷加载失败");
                }else {
                    // A non-empty payload is required before the exam screen opens. Only the unit
                    // id, the time and the random flag go in the intent, and the questions
                    // themselves are kept in mExamDatas.
                    if (entity.status==0&&entity.payload.size()!=0){
                        mExamDatas = entity.payload;
                        Intent intent = new Intent(mContext,DoExercise_ExamModelActivity.class);
                        intent.putExtra("INTENT_EXTRA_EXAM_TIME",time);
                        intent.putExtra("INTENT_EXTRA_UNITID",unitId);
                        intent.putExtra("INTENT_EXTRA_EXAM_ISRANDOM",isRandomExam);
                        startActivity(intent);

                    }else {
                        ToastUtil.ToastShort(mContext,"试卷加载失败");
                    }
                }
            }

            @Override
            public void onError(String e) {
                L.Li(""+e);
                stopMyDialog();
                ToastUtil.ToastShort(mContext,"加载试卷失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_before:
                finish();
                break;
            case R.id.iv_right:
                // Entering edit mode hides iv_right and shows tv_right, which leaves edit mode
                // through cancleDownload.
                if (!isNetError){
                    tv_right.setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.GONE);
                    notifyAdaptre(true);
                }
                break;
            case R.id.tv_right:
                cancleDownload();
                break;
            case R.id.tv_download:
                if (mDownloadDatas.size()==0){
                    ToastUtil.ToastShort(mContext,"您还未选择下载的单元，请选择.");
                }else {
                    // The dialog stays up for the whole download chain. It is closed in downFinish
                    // or in the download's onError. The chain starts again from the first unit.
                    startMyDialog();
                    downNum = 0;
                    downloadExam();
                }
                break;
            case R.id.rl_net_error:
                // Retries the list request, which again arms the 20-second timeout and shows the
                // dialog.
                requestData();
                break;
        }
    }
    int downNum = 0;//下载进度
    /**
     * Downloads the selected units one at a time. downNum is the index of the current unit and
     * must be 0 when the chain starts, which the download button sets. Each
     * success or per-unit failure calls downloadNext, so one bad unit does not stop the rest.
     */
    private void downloadExam() {

        ArrayList<ExamUnitQustionEntity> params = new ArrayList<>();
        // Reads the unit at downNum. Because the button checks that the list is not empty and
        // downloadNext checks the bound, this index is always in range.
        params.add(new ExamUnitQustionEntity(mDownloadDatas.get(downNum).unitId));
        String res = isRandomExam ? "GetRtTestExamInfoOfUnit" : "GetMockExamInfoOfUnit";
        HttpEntity<ExamUnitQustionEntity> entity = new HttpEntity<ExamUnitQustionEntity>("EqExamMgr", res, params, token);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                TestQuestionEntity entity = GsonWrapper.instanceOf().parseJson(result,TestQuestionEntity.class);
                if (entity==null){
                    ToastUtil.ToastShort(mContext,"试卷下载载失败");
                    downloadNext();
                }else {
                    if (entity.status==0&&entity.payload.size()!=0){
                        ExamPaperUnitEntity.PayloadBean unitBean = mDownloadDatas.get(downNum);
                        boolean isRepeat = false;
                        // Loads every stored DownExam row and compares unit ids. A match only
                        // shows a message and moves on, so a unit is never stored twice.
                        List<DownExam> examDbs = app.getDaoSession().getDownExamDao().loadAll();
                        for (DownExam downExam : examDbs) {
                            if (downExam.getUnitId().equals(unitBean.unitId)) {
                                ToastUtil.ToastShort(mContext, unitBean.unitName + "已经下载，请勿重复下载。");
                                isRepeat = true;
                                break;
                            }
                        }

                        if (!isRepeat){
                            // The question list is saved under the unit id and year joined by "$",
                            // for example unit "u7" and year 2019 give "u7$2019". The database row
                            // then records the unit's metadata together with mockName.
                            String key = mDownloadDatas.get(downNum).unitId + "$" +mDownloadDatas.get(downNum).year;
                            L.Li(key + "==============下载key");
                            SPOutlineUtils.saveObject(mContext, key, entity.payload);
                            app.getDaoSession().getDownExamDao().insert(new DownExam(unitBean.mockBaseId,unitBean.courseTypeId,unitBean.courseTypeName,unitBean.courseResourceTypeId,unitBean.courseResourceTypeName,unitBean.mockTypeId,
                                    unitBean.mockTypeName, mockName,unitBean.year,unitBean.unitId,unitBean.unitName,unitBean.score,unitBean.time));
                            downloadNext();
                        }else {
                            downloadNext();
                        }
                    }else {
                        ToastUtil.ToastShort(mContext,"试卷下载失败");
                        downloadNext();
                    }
                }
            }

            @Override
            public void onError(String e) {
                // A network error ends the chain here. The selection stays as it is, so the user
                // can change it and tap download again.
                L.Li(e);
                stopMyDialog();
                ToastUtil.ToastShort(mContext,"试卷下载失败，请检查网络");
            }
        });
    }

    private void downloadNext() {
        // Moves past the unit just handled. With 3 selected units, the indexes 0, 1 and 2 are
        // fetched, and the call after index 2 reaches downFinish.
        downNum++;
        if (downNum < mDownloadDatas.size()) {
            downloadExam();
        } else {
           downFinish();//下载结束
        }
    }

    /**
     * Runs only once the whole chain has ended. It closes the dialog that the download button
     * opened and then resets the selection and edit mode.
     */
    private void downFinish() {
        ToastUtil.ToastShort(mContext,"下载完成");
        stopMyDialog();
        cancleDownload();
    }

    private void cancleDownload() {

        // Used both by the cancel text and after a finished download. It empties the selection and
        // counter and restores iv_right, and through notifyAdaptre(false) it hides the check boxes
        // and the bottom bar.
        mDownloadDatas.clear();
        downNum = 0;
        checkedNum = 0;
        tv_select.setText("0");
        iv_right.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.GONE);
        notifyAdaptre(false);
    }

    /**
     * Sets the edit flag on every unit so the adapter shows or hides its check boxes, and clears
     * the units' ticks (the selection starts empty either way). The download bar is shown only in
     * edit mode.
     */
    private void notifyAdaptre(boolean isEdit) {

        // Clearing isSelect on every unit keeps the adapter's ticks consistent with
        // mDownloadDatas, which is emptied or still empty whenever this runs.
        for (ExamPaperUnitEntity.PayloadBean data : mDatas){
            data.isEdit = isEdit;
            data.isSelect = false;
        }
        mAdapter.notifyDataSetChanged();
        if (isEdit){
            rl_bottom.setVisibility(View.VISIBLE);
        }else {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_paper_unit;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever this screen stops, including when the exam screen started by
        // requestExamData covers it. It posts the last loaded question list only if one exists.
        if (mExamDatas!=null){
            EventBus.getDefault().post(mExamDatas);
        }
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1001 is the timeout armed by requestData. It closes the dialog and shows
                // the network-error view.
                case 1001:
                    stopMyDialog();
                    showNetError();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so that the handler does not touch the views after the activity
        // is gone.
        mHandler.removeMessages(1001);
    }

    /**
     * Starts this screen with the paper id, the mock name and the random flag under the keys that
     * initData reads.
     */
    public static void toThis(Context context, String examId, String mockName, boolean isRandom) {
        Intent intent = new Intent(context, ExamPaperUnitAcitity.class);
        intent.putExtra("INTENT_EXTRA_EXAM_ID", examId);
        intent.putExtra("INTENT_EXTRA_EXAM_MOCKNAME", mockName);
        intent.putExtra("INTENT_EXTRA_EXAM_ISRANDOM", isRandom);
        context.startActivity(intent);
    }
}
