/*
 * Shows the chapters of one of three question collections, chosen by the launch extra, and opens
 * the exercise screen for a tapped chapter. initData reads the mode and the stored user id.
 * requestData then loads the chapter list into mDatas, which SaveQuestionAdapter renders. A row
 * tap runs requestQuestionData, which loads that chapter's questions into mExamDatas and starts
 * DoExercise_TestModelActivity; the question list itself is posted on EventBus in onStop. Both
 * requests share mHandler, which closes the loading dialog after a 30 s timeout, and an
 * EventBus_Error_reReuqestData event reloads the chapters.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.questionbank.entity.eventbus.EventBus_Error_reReuqestData;
import com.zalnoza.medicinejd.project.questionbank.entity.request.GetSaveNoteErrorQuestionEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.UserIdAndCourseTypeIdEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.NoteChpaterEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.ResUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Save_Note_ErrorChapterActivity extends BaseActivity{

    RecyclerView rv_content;
    ImageView mIVBefore;
    TextView tv_title;
    SaveQuestionAdapter mAdapter;
    // 0: collected, 1: notes, 2: wrong answers
    int fromWhere = 0;
    String userId;
    /**
     * Chapter rows backing the adapter; parseData replaces them as a whole and never appends.
     */
    ArrayList<NoteChpaterEntity.PayloadBean> mDatas = new ArrayList<>();
    /**
     * Questions of the last tapped chapter; stays null until one loads, and onStop posts it only
     * once set.
     */
    List<TestQuestionEntity.PayloadBean>  mExamDatas;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        // Registered here and unregistered in onDestroy, so onMessageEvent can reload chapters for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
        mIVBefore = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        rv_content = findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        rv_content.setAdapter(mAdapter = new SaveQuestionAdapter());
        rv_content.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        // Any value other than 0, 1 or 2 keeps the default title and makes both request builders
        // return null, so the screen shows no data and chapter taps only toast.
        fromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE",0);
        setTitleUI();
        // Without a stored user id the screen closes at once and sends no request.
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");

        if (TextUtils.isEmpty(userId)) {
            finish();
        } else {
            // The course id comes from a different preferences file than the user id and is read
            // afresh on every load, so retries and events use the current course.
            String courseId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
            requestData(userId,courseId);
        }
    }

    private void setTitleUI() {
        String title = "收藏中心";
        switch (fromWhere) {
            case 0:
                title = "收藏中心";
                break;
            case 1:
                title = "笔记中心";
                break;
            case 2:
                title = "错题中心";
                break;
        }
        tv_title.setText(title);
    }

    private void requestData(String userId,String couserId) {
        HttpEntity httpEntity = getRequestEntity(userId,couserId);
        // Null only when fromWhere is outside 0..2.
        if (httpEntity == null) {
            showNotData();
        } else {
            startMyDialog();
            // If no callback has arrived after 30 s, message 1001 closes the loading dialog. Both
            // callbacks remove it, so it cannot close a later request's dialog.
            mHandler.sendEmptyMessageDelayed(1001,30000);
            HttpRequest.request(httpEntity, new OnRequestListener() {
                @Override
                public void onSuc(String data) {
                    L.Li(data);
                    mHandler.removeMessages(1001);
                    stopMyDialog();
                    hideNetError();
                    NoteChpaterEntity entity = GsonWrapper.instanceOf().parseJson(data, NoteChpaterEntity.class);
                    if (entity == null) {
                        showNotData();
                    } else if (entity.status == 0) {
                        if (entity.payload.size() > 0) {
                            parseData(entity.payload);
                        } else {
                            showNotData();
                        }
                    } else {
                        showNotData();
                    }
                }

                @Override
                public void onError(String e) {
                    L.Li(e);
                    mHandler.removeMessages(1001);
                    showNetError();
                    stopMyDialog();
                }
            });
        }
    }

    // Closes the loading dialog when a request times out
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1001 belongs to the chapter request and 1002 to the question request; both only
            // close the dialog, but keeping them apart lets each callback cancel just its own
            // timeout.
            switch (msg.what) {
                case 1001:
                    stopMyDialog();
                    break;
                case 1002:
                    stopMyDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void parseData(List<NoteChpaterEntity.PayloadBean> payload) {
        // Clearing first keeps a reload from duplicating rows.
        mDatas.clear();
        mDatas.addAll(payload);
        mAdapter.notifyDataSetChanged();
    }

    public HttpEntity getRequestEntity(String userId,String coursetypeId) {
        ArrayList<UserIdAndCourseTypeIdEntity> mList = new ArrayList<>();
        // The request list always holds a single user/course entry.
        mList.add(new UserIdAndCourseTypeIdEntity(userId,coursetypeId));

        HttpEntity entity = null;
        // Each mode maps to its own chapter-list action on the same EqExamMgr service.
        if (fromWhere == 0) {
            entity = new HttpEntity("EqExamMgr","GetStuCollectChapter", mList);
        } else if (fromWhere == 2) {
            entity = new HttpEntity("EqExamMgr", "GetStuErrorChapter",mList);
        } else if (fromWhere == 1) {
            entity = new HttpEntity( "EqExamMgr","GetStuExamNoteChapter",mList);
        }
        return entity;
    }

    @Override
    protected void initListener() {
        mIVBefore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_net_error:
                // Retry after a network error re-reads the course id, as initData does.
                String courseId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
                requestData(userId,courseId);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_save_question;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void toThis(Context context,int fromWhere) {
        Intent intent = new Intent(context,Save_Note_ErrorChapterActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE",fromWhere);
        context.startActivity(intent);
    }

    class SaveQuestionAdapter extends RecyclerView.Adapter<Save_Note_ErrorChapterActivity.SaveQuestionAdapter.SaveQuestionViewHolder> {

        @Override
        public Save_Note_ErrorChapterActivity.SaveQuestionAdapter.SaveQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Save_Note_ErrorChapterActivity.SaveQuestionAdapter.SaveQuestionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_groupexam_unit,parent,false));
        }

        @Override
        public void onBindViewHolder(Save_Note_ErrorChapterActivity.SaveQuestionAdapter.SaveQuestionViewHolder holder, int position) {
            // The click listener captures this row's bean, so a tap requests the chapter shown
            // when the row was bound.
            final NoteChpaterEntity.PayloadBean bean = mDatas.get(position);
            holder.tv_title.setText(bean.chapterName);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestQuestionData(bean.chapterId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class SaveQuestionViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            public SaveQuestionViewHolder(View itemView) {
                super(itemView);
                tv_title = itemView.findViewById(R.id.tv_title);
                // The share hint of the shared row layout is hidden but keeps its space, and the
                // flag icon is replaced by a right arrow.
                itemView.findViewById(R.id.tv_share_notify).setVisibility(View.INVISIBLE);
                ((ImageView)itemView.findViewById(R.id.iv_flag)).setImageResource(R.drawable.icon_exam_centent_arrow_right);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBus_Error_reReuqestData data){
        String courseId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        requestData(userId,courseId);
    }

    private void requestQuestionData(String chapterId) {
        HttpEntity httpEntity = getQuestionRequestEntity(chapterId);
        if (httpEntity == null) {
            // Reached only when fromWhere is outside 0..2, so no request is sent.
            ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.no_get_exam));
        } else {
            startMyDialog();
            // Separate message 1002 closes the dialog if the question request gets no answer
            // within 30 s; both callbacks remove it.
            mHandler.sendEmptyMessageDelayed(1002,30000);
            HttpRequest.request(httpEntity, new OnRequestListener() {

                @Override
                public void onSuc(String data) {
                    L.Li(data);
                    mHandler.removeMessages(1002);
                    stopMyDialog();
                    TestQuestionEntity entity = GsonWrapper.instanceOf().parseJson(data, TestQuestionEntity.class);
                    if (entity == null) {
                        ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.no_get_exam));
                    } else if (entity.status == 0) {
                        if (entity.payload.size() > 0) {
                            mExamDatas = entity.payload;
                            // In collect mode every loaded question is flagged as collected, since
                            // this list holds only collected questions.
                            if (fromWhere == 0) {
                                for (int i = 0; i < mExamDatas.size(); i++) {
                                    mExamDatas.get(i).isColl = true;
                                }
                            }
                            // The intent carries only the wrong-answer flag in mode 2; the
                            // questions themselves leave through the EventBus post in onStop,
                            // which runs once the new activity covers this one.
                            Intent intent = new Intent(mContext,DoExercise_TestModelActivity.class);
                            if (fromWhere == 2) {
                                intent.putExtra("INTENT_EXTRA_ISERRORS",true);
                            }
                            startActivity(intent);
                        } else {
                            ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.no_get_exam));
                        }
                    } else {
                        ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.no_get_exam));
                    }
                }

                @Override
                public void onError(String e) {
                    mHandler.removeMessages(1002);
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext,ResUtil.getResString(mContext, R.string.no_get_exam));
                }
            });
        }
    }
    private HttpEntity getQuestionRequestEntity(String chapterId) {
        ArrayList<GetSaveNoteErrorQuestionEntity> mList = new ArrayList<>();
        mList.add(new GetSaveNoteErrorQuestionEntity(userId,chapterId,1,Integer.MAX_VALUE));
        HttpEntity entity = null;
        // Mirrors getRequestEntity: each mode has its own chapter-question action on EqExamMgr.
        if (fromWhere == 0) {
            entity = new HttpEntity("EqExamMgr", "GetStuCollectChapterExam",mList);
        } else if (fromWhere == 1) {
            entity = new HttpEntity("EqExamMgr", "GetStuChapterNoteExam", mList);
        } else if (fromWhere == 2) {
            entity = new HttpEntity("EqExamMgr", "GetStuErrorChapterExam", mList);
        }
        return entity;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted on every stop after a chapter has loaded, not just the first, so subscribers
        // receive the latest list again each time this screen stops.
        if (mExamDatas != null) {
            EventBus.getDefault().post(mExamDatas);
        }
    }
}
