/*
 * Runs a question-practice screen: each exam question is a page in a ViewPager, with previous/next
 * buttons, a grid dialog for jumping to any question, a star for collecting a question, and an
 * optional button that removes the question from the user's error list. The question list does not
 * come through the Intent; it arrives later as an EventBus event on the main thread, and until
 * then mDatas and mAdapter stay null, so the list-dependent actions check for that first.
 * mCurrentData and currentPostion record the question on screen; the page listener, the event
 * handler and the removal callback keep them in step. Each server call builds an HttpEntity naming
 * a service and a method with a one-element parameter list, then handles the reply in a listener.
 * The two public submit methods only send progress and log the reply.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.adapter.QuestionKeyAdapter;
import com.zalnoza.medicinejd.project.questionbank.entity.eventbus.EventBus_Error_reReuqestData;
import com.zalnoza.medicinejd.project.questionbank.entity.request.EasyErrorEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.IDAndUserIdEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.OverDoEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.CollectEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.OnlyFlagBEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.project.questionbank.fragment.DoExercise_MulNoIconFragment;
import com.zalnoza.medicinejd.project.questionbank.fragment.DoExercise_NoIconFragment;
import com.zalnoza.medicinejd.project.questionbank.fragment.DoExercise_SameQuestionFragment;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.ResUtil;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ScreenUtil;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoExercise_TestModelActivity extends BaseActivity implements
        View.OnClickListener {


    TextView tv_before;
    ImageView iv_before;
    ImageView iv_next;
    TextView tv_current;
    LinearLayout ll_question_key;
    LinearLayout ll_collect;
    ImageView iv_collect;
    TextView tv_collect;
    TextView tv_right;
    ViewPager vp;
    DoExerciseAdapter mAdapter;
    Dialog questionKeyDialog;
    String chapterId;
    String token;
    String courseTypeId;
    String sectionId;
    /**
     * Set from the Intent in initData; when true the collect button is hidden and every question
     * fragment receives the flag in its arguments.
     */
    boolean isEasyError = false;
    /**
     * Set from the Intent; when true the tv_right button is shown, and it removes the current
     * question from the error list.
     */
    boolean isErrors = false;
    String userId;
    /**
     * The same list object is passed to the pager adapter, so removing an item here also changes
     * what the adapter counts.
     */
    List<TestQuestionEntity.PayloadBean> mDatas;
    TestQuestionEntity.PayloadBean mCurrentData;
    /**
     * Index of the question on screen; deleteFromErrors uses it to choose the page to show after a
     * removal.
     */
    int currentPostion = 0;

    @Override
    protected int getContentResId() {
        return R.layout.act_do_exercise;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);

        // Registering here lets onMessageEvent receive the question list; the matching unregister
        // happens in onDestroy.
        EventBus.getDefault().register(this);

        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_before = findViewById(R.id.tv_before);
        iv_before = findViewById(R.id.iv_before);
        iv_next = findViewById(R.id.iv_next);
        tv_current = findViewById(R.id.tv_current);
        ll_question_key = findViewById(R.id.ll_question_key);
        ll_collect = findViewById(R.id.ll_collect);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        tv_right = findViewById(R.id.tv_right);
        vp = findViewById(R.id.vp_content);

    }

    @Override
    protected void initData() {
        // The course type id is read from the "timingedu" preferences and is sent with the
        // easy-error and done-question progress reports.
        courseTypeId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        chapterId = getIntent().getStringExtra("INTENT_EXTRA_EXAM_CHAPTER");
        sectionId = getIntent().getStringExtra("INTENT_SECTION_ID");
        isEasyError = getIntent().getBooleanExtra("INTENT_EXTRA_EXAM_ISEASYERROR", false);

        if (isEasyError) {
            ll_collect.setVisibility(View.GONE);
        }

        // An empty user id means no one is logged in, and the collect button then refuses with a
        // toast.
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");

        isErrors = getIntent().getBooleanExtra("INTENT_EXTRA_ISERRORS", false);
        if (isErrors) {
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        tv_right.setOnClickListener(this);
        tv_before.setOnClickListener(this);
        iv_before.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        ll_question_key.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //记录当前显示的试题
                mCurrentData = mDatas.get(position);

                currentPostion = position;
                setCollectUIState(mCurrentData.isColl);
                // The counter is 1-based: page index 2 of 10 questions shows "3/10".
                tv_current.setText((position + 1) + "/" + mDatas.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The page index is read once, before the switch, and both arrow buttons step from it.
        int current = vp.getCurrentItem();
        switch (view.getId()) {
            case R.id.tv_right:
                // The question list is null until the EventBus delivery; this, 下一题 and 收藏 do
                // nothing before it.
                if (mDatas != null) {
                    showDeleteErrorDialog();
                }

                break;
            case R.id.tv_before:

                finish();

                break;
            case R.id.iv_before:
                // On the first page (index 0) the step would be -1, so a toast says this is the
                // first question.
                if (current - 1 >= 0) {
                    vp.setCurrentItem(current - 1);
                } else {
                    ToastUtil.ToastShort(mContext, getString(R.string.do_exercise_first));
                }
                break;
            case R.id.iv_next:
                // Before the list arrives there is no adapter and therefore no count, so next does
                // nothing.
                if (mAdapter == null) {
                    break;
                }
                // With 10 questions the last index is 9; pressing next on page 9 shows the toast
                // instead of moving.
                if (current + 1 <= (mAdapter.getCount() - 1)) {
                    vp.setCurrentItem(current + 1);
                } else {

                    ToastUtil.ToastShort(mContext, getString(R.string.do_exercise_last));
                }
                break;
            case R.id.ll_question_key:
                if (mDatas != null) {
                    showQuestionKeyDialog();
                }

                break;
            case R.id.ll_collect:
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.ToastShort(mContext, "您还未登录请先登录");
                    return;
                }
                if (mDatas == null) {
                    return;
                }
                // The star follows the saved isColl flag of the question on screen, so one press
                // either collects or uncollects it.
                if (mDatas.get(currentPostion).isColl) {
                    cancleCollect();
                } else {
                    collect();
                }
                break;
            // This id belongs to a view inside the question-key dialog, which registers this
            // activity as its click listener; questionKeyDialog is set whenever this view exists.
            case R.id.ll_question_key_dialog:
                questionKeyDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only changes the star icon and its label; the question's isColl flag is changed by the
     * network callbacks.
     */
    private void setCollectUIState(boolean isColl) {
        if (isColl) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.drawable.icon_star_fill);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.drawable.icon_star);

        }
    }

    /**
     * Builds a new dialog and adapter on every call, so the grid always reflects the current
     * mDatas and currentPostion. The newest dialog replaces the old one in questionKeyDialog.
     */
    private void showQuestionKeyDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_question_key, null);

        view.findViewById(R.id.ll_question_key_dialog).setOnClickListener(this);
        RecyclerView rv_content = view.findViewById(R.id.rv_content);

        // Six answer cells per row.
        rv_content.setLayoutManager(new GridLayoutManager(mContext, 6));

        // The current position is passed in, probably so the adapter can mark the question on
        // screen.
        QuestionKeyAdapter adapter = new QuestionKeyAdapter(mContext, mDatas, false, currentPostion);

        rv_content.setAdapter(adapter);
        adapter.setOnRvItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(int position) {
                questionKeyDialog.dismiss();
                // Choosing the page already shown would not change the page, so the pager is only
                // moved for a different question.
                if (position != vp.getCurrentItem()) {
                    vp.setCurrentItem(position);

                }
            }
        });
        // Scrolls the grid so the current question's cell is visible when the sheet opens.
        rv_content.smoothScrollToPosition(currentPostion);
        questionKeyDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        questionKeyDialog.setContentView(view);
        questionKeyDialog.setCancelable(true);
        questionKeyDialog.setCanceledOnTouchOutside(true);
        // The sheet is full width and four fifths of the screen high, using integer arithmetic
        // that multiplies before dividing: on a 1920 px screen, 1920 * 4 / 5 = 1536 px.
        questionKeyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHight(mContext) * 4 / 5);
        questionKeyDialog.getWindow().setGravity(Gravity.BOTTOM);

        questionKeyDialog.show();
    }

    /**
     * Asks for confirmation first; the removal request is sent only after the positive button is
     * pressed.
     */
    private void showDeleteErrorDialog() {
        new MaterialDialog.Builder(mContext)
                .title("移除")
                .content("您确定移除错题？")
                .positiveText("确定")
                .negativeText("取消")
                .positiveColorRes(R.color.main_color)
                .negativeColorRes(R.color.main_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            deleteFromErrors();
                        }
                    }
                })
                .show();
    }

    /**
     * Delivered on the main thread, so it can reach the pager and text views directly. A null
     * list, or a call before initView has found the pager, shows an error toast and closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(List<TestQuestionEntity.PayloadBean> data) {
        if (data == null || vp == null) {
            ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.unknow_error));
            finish();
            return;
        }

        this.mDatas = data;
        mCurrentData = mDatas.get(0);
        // The adapter is created here because the list is not ready in initData.
        vp.setAdapter(mAdapter = new DoExerciseAdapter(getSupportFragmentManager(), data));
        // Setting the adapter shows page 0 without a page-selected callback here, so the star and
        // the counter for the first question are set by hand.
        setCollectUIState(data.get(0).isColl);
        tv_current.setText("1/" + data.size());
    }

    /**
     * Asks the server to remove the current question from the user's error list. On success the
     * question is removed from the local list, and an EventBus_Error_reReuqestData event lets
     * subscribers reload their data.
     */
    private void deleteFromErrors() {
        ArrayList<IDAndUserIdEntity> params = new ArrayList<>();
        params.add(new IDAndUserIdEntity(mCurrentData.examId, userId));
        HttpEntity entity = new HttpEntity<>("EqExamMgr", "CancelStuErrorExam", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {


                OnlyFlagBEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyFlagBEntity.class);
                // The reply counts as a success only if it parsed, has status 0, and its first
                // payload entry reports ret true; anything else shows the failure toast.
                if (entity != null && entity.status == 0 && entity.payload.size() != 0 && entity.payload.get(0).ret) {
                    //删除页面对应的数据 并且刷新页面
                    if (mAdapter != null) {
                        // Removes the question from the list that is shared with the current
                        // adapter, which is why a new adapter is built right after.
                        mDatas.remove(mCurrentData);
                        EventBus.getDefault().post(new EventBus_Error_reReuqestData());
                        if (mDatas.size() == 0) {
                            ToastUtil.ToastShort(mContext, ResUtil.getResString(mContext, R.string.errors_empty));
                            finish();
                        } else {
                            // A new adapter opens at page 0, so the position has to be restored
                            // afterwards.
                            vp.setAdapter(mAdapter = new DoExerciseAdapter(getSupportFragmentManager(), mDatas));
                            //设置当前显示的条目  如果当前条目是第一条 显示第一条  如果是最后一条或者其余显示当前的下一条 除了为0的
                            if (currentPostion == mDatas.size()) {
                                currentPostion = mDatas.size() - 1;
                            } else if (currentPostion == 0) {
                                currentPostion = 0;
                            }
                            //将要显示的条目可能会大于数组长度 这里处理
                            if (currentPostion >= mDatas.size()) {
                                currentPostion = mDatas.size() - 1;
                            }
                            // Set by hand because moving to page 0 on the new adapter would not
                            // fire onPageSelected.
                            mCurrentData = mDatas.get(currentPostion);
                            vp.setCurrentItem(currentPostion);
                            tv_current.setText((currentPostion + 1) + "/" + mDatas.size());

                        }
                    }
                } else {
                    ToastUtil.ToastShort(mContext, getString(R.string.delete_error_failed));
                }
            }

            @Override
            public void onError(String e) {

                ToastUtil.ToastShort(mContext, getString(R.string.delete_error_failed));

            }
        });
    }

    /**
     * Copies the current question before the request, so the reply updates the question that was
     * asked about even if the user has since paged away.
     */
    private void cancleCollect() {
        final TestQuestionEntity.PayloadBean bean = mCurrentData;
        ArrayList<IDAndUserIdEntity> params = new ArrayList<>();
        params.add(new IDAndUserIdEntity(bean.examId, userId));
        HttpEntity entity = new HttpEntity<>("EqExamMgr", "CancelStuCollectExam", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                CollectEntity entity = GsonWrapper.instanceOf().parseJson(result, CollectEntity.class);
                if (entity.status == 0) {
                    // The star shows the question on screen, which may no longer be this one.
                    if (bean == mCurrentData) {
                        setCollectUIState(false);
                    }
                    ToastUtil.ToastShort(mContext, getString(R.string.cancle_collect_suc));

                    // After the reply, the local flag is what the star button reads on its next
                    // press; EventBus_Error_reReuqestData is then posted so subscribers can
                    // reload.
                    bean.isColl = false;
                    EventBus.getDefault().post(new EventBus_Error_reReuqestData());
                } else {
                    ToastUtil.ToastShort(mContext, getString(R.string.cancle_collect_failed));
                }

            }

            @Override
            public void onError(String e) {
                ToastUtil.ToastShort(mContext, getString(R.string.cancle_collect_failed));
            }
        });
    }

    /**
     * Works like cancleCollect but sets the flag to true, and posts no reload event afterwards.
     */
    private void collect() {
        final TestQuestionEntity.PayloadBean bean = mCurrentData;
        ArrayList<IDAndUserIdEntity> params = new ArrayList<>();
        params.add(new IDAndUserIdEntity(bean.examId, userId));
        HttpEntity entity = new HttpEntity<>("EqExamMgr", "SaveStuCollectExam", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                CollectEntity entity = GsonWrapper.instanceOf().parseJson(result, CollectEntity.class);
                if (entity.status == 0) {
                    // The star shows the question on screen, which may no longer be this one.
                    if (bean == mCurrentData) {
                        setCollectUIState(true);
                    }
                    ToastUtil.ToastShort(mContext, getString(R.string.collect_suc));
                    bean.isColl = true;
                } else {
                    ToastUtil.ToastShort(mContext, getString(R.string.collect_failed));
                }
            }

            @Override
            public void onError(String e) {
                ToastUtil.ToastShort(mContext, getString(R.string.collect_failed));

            }
        });
    }

    /**
     * Sends one easy-error progress record (user, course type, chapter, question id, and whether
     * the answer was right), also passing the token field; both the reply and any error are only
     * logged.
     */
    public void submintDoEasyErrorData(String examId, boolean answer) {

        ArrayList<EasyErrorEntity> params = new ArrayList<>();
        params.add(new EasyErrorEntity(userId, courseTypeId, chapterId, examId, answer));

        HttpEntity entity = new HttpEntity<>("EqExamMgr", "ErrorProneStuProgress", params, token);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result + "===================易错题");
            }

            @Override
            public void onError(String e) {
                L.Li(e + "===================易错题");
            }
        });

    }

    /**
     * Creates one question fragment per page. Because it extends FragmentStatePagerAdapter, pages
     * that scroll away can be destroyed and are rebuilt through getItem when they come back.
     */
    class DoExerciseAdapter extends FragmentStatePagerAdapter {
        /**
         * Shadows the activity's mDatas; it holds the list passed to the constructor, which in
         * this activity is the same list object.
         */
        List<TestQuestionEntity.PayloadBean> mDatas;

        public DoExerciseAdapter(FragmentManager fm, List<TestQuestionEntity.PayloadBean> list) {
            super(fm);
            mDatas = list;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            Bundle bundle = null;
            // The question type picks the fragment: A1 and A2 go to the single-choice fragment, X
            // to the multiple-choice fragment, and A3, A4, C, B or any type containing A3 or A4
            // (for example "A3/A4") to the shared-stem fragment.
            String examType = mDatas.get(position).examType;
            if ("A1".equals(examType) || "A2".equals(examType)) {
                fragment = new DoExercise_NoIconFragment();
                bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                // isEasyError is read when the page is built, so every fragment receives the value
                // set in initData.
                bundle.putBoolean("BUNDLE_EXTRA_EXAM_ISEASYERROR", isEasyError);
                fragment.setArguments(bundle);
            } else if ("X".equals(examType)) {
                fragment = new DoExercise_MulNoIconFragment();
                bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putBoolean("BUNDLE_EXTRA_EXAM_ISEASYERROR", isEasyError);
                fragment.setArguments(bundle);
            } else if ("A3".equals(examType) || "A4".equals(examType) || "C".equals(examType)||"B".equals(examType)||examType.contains("A3")||examType.contains("A4")) {
                fragment = new DoExercise_SameQuestionFragment();
                bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putBoolean("BUNDLE_EXTRA_EXAM_ISEASYERROR", isEasyError);
                fragment.setArguments(bundle);
            } else {
                //除了上述各种题型无法解析 但是又必须要写点内容的  用这个显示
                fragment = new DoExercise_NoIconFragment();
                bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putBoolean("BUNDLE_EXTRA_EXAM_ISEASYERROR", isEasyError);
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }
    }

    /**
     * Starts this screen with only a chapter and a section id. isEasyError and isErrors then
     * default to false, so the collect button shows and the remove button stays hidden.
     */
    public static void toThis(Context mContext, String chapterId, String sectionId) {
        Intent intent = new Intent(mContext, DoExercise_TestModelActivity.class);
        intent.putExtra("INTENT_EXTRA_EXAM_CHAPTER", chapterId);
        intent.putExtra("INTENT_SECTION_ID", sectionId);
        mContext.startActivity(intent);
    }

    /**
     * Reports one question as done for the current course type, chapter and section. The reply is
     * checked with the same status and ret rule as deleteFromErrors, but the result is only
     * logged.
     */
    public void submitDoOver(String examId) {
        ArrayList<OverDoEntity> params = new ArrayList<>();
        params.add(new OverDoEntity(userId, courseTypeId, chapterId, sectionId, examId));
        HttpEntity entity = new HttpEntity<>("EqExamMgr", "ChapterSectionExamStuProgress", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                OnlyFlagBEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyFlagBEntity.class);
                if (entity != null && entity.status == 0 && entity.payload.size() != 0 && entity.payload.get(0).ret) {

                    L.Li("已做题提交成功");
                } else {
                    L.Li("已做题提交失败");
                }
            }

            @Override
            public void onError(String e) {

                L.Li("已做题提交失败");
            }
        });


    }
}
