/*
 * Runs a timed exam screen: a countdown set from the intent starts as soon as data is initialised,
 * while the question list arrives separately through an EventBus event and is shown one question
 * per page in a ViewPager. Each page's fragment is picked from the question's type string.
 * Submitting manually or letting the timer run out marks the exam done, posts
 * EventBus_SubmitExamEntity and disables the submit button, but only manual submission scores the
 * answers and shows a result dialog. The shared flags isDoOver and isExam, the question list and
 * leftTime connect the timer, the dialogs and the back handling.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.adapter.QuestionKeyAdapter;
import com.zalnoza.medicinejd.project.questionbank.entity.eventbus.EventBus_SubmitExamEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.project.questionbank.fragment.DoExercise_MulNoIconExamModelFragment;
import com.zalnoza.medicinejd.project.questionbank.fragment.DoExercise_NoIconExamModelFragment;
import com.zalnoza.medicinejd.project.questionbank.fragment.DoExercise_SameQuestionExamModelFragment;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.ScreenUtil;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoExercise_ExamModelActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_before, iv_next, iv_right;
    TextView tv_before, tv_current, tv_hand_exam, tv_title;
    LinearLayout ll_submit_paper;
    ViewPager vp;
    List<TestQuestionEntity.PayloadBean> mDatas;
    DoExerciseAdapter mAdapter;
    /**
     * isDoOver becomes true on submission or timeout, after which back and the top-left button
     * finish at once instead of asking; isExam turns false at the same moment and is handed to
     * QuestionKeyAdapter.
     */
    public boolean isDoOver = false, isExam = true;
    public boolean isLocal = false;
    Dialog questionKeyDialog;
    /**
     * Stays -1 until the question list arrives, then tracks the selected page for the answer-sheet
     * dialog.
     */
    int currentPosition = -1;
    /**
     * Replaced in initData by the intent extra, which defaults to 100 minutes; also used to work
     * out elapsed time for the result dialog.
     */
    int min = 6;
    CountDownTimer mCountDownTimer;
    /**
     * Milliseconds remaining at the last tick, so it is at most one second stale.
     */
    long leftTime;
    boolean isRandom;


    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        // Registration is needed before the question list event can reach onMessageEvent;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        tv_before = findViewById(R.id.tv_before);
        iv_before = findViewById(R.id.iv_before);
        tv_current = findViewById(R.id.tv_current);
        iv_next = findViewById(R.id.iv_next);
        tv_title = findViewById(R.id.tv_title);
        iv_right = findViewById(R.id.iv_right);
        ll_submit_paper = findViewById(R.id.ll_submit_paper);
        tv_hand_exam = findViewById(R.id.tv_hand_exam);


        vp = findViewById(R.id.vp_content);

    }

    String unitId;

    @Override
    protected void initData() {
        unitId = getIntent().getStringExtra("INTENT_EXTRA_UNITID");
        isRandom = getIntent().getBooleanExtra("INTENT_EXTRA_EXAM_ISRANDOM", false);
        // The share icon is shown only when a unit id was passed in.
        if (TextUtils.isEmpty(unitId)) {
            iv_right.setVisibility(View.GONE);
        } else {
            iv_right.setVisibility(View.VISIBLE);
        }
        isLocal = getIntent().getBooleanExtra("INTENT_EXTRA_EXAM_LOCAL", false);
        min = getIntent().getIntExtra("INTENT_EXTRA_EXAM_TIME", 100);
        // Total length is minutes converted to milliseconds with one-second ticks, e.g. 100
        // minutes gives 6,000,000 ms.
        mCountDownTimer = new CountDownTimer(min * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftTime = millisUntilFinished;
                // The title bar doubles as the remaining-time display.
                tv_title.setText(getTimeFromMS(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                tv_title.setText("00:00");
                isDoOver = true;
                isExam = false;
                EventBus.getDefault().post(new EventBus_SubmitExamEntity());
                tv_hand_exam.setText("已交卷");
                ll_submit_paper.setEnabled(false);
            }
        };
        mCountDownTimer.start();
    }


    /**
     * Formats remaining milliseconds as minutes:seconds with at least two digits each, e.g. 125000
     * ms gives 2 min and 5 s, so "02:05"; 6,000,000 ms gives "100:00".
     */
    private String getTimeFromMS(long millisUntilFinished) {
        String minStr = "00";
        int min = (int) (millisUntilFinished / 1000 / 60);
        // A zero minute count keeps the preset "00".
        if (min != 0) {
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = String.valueOf(min);
            }
        }
        int sec = (int) (millisUntilFinished / 1000 % 60);
        String secString;
        if (sec < 10) {
            secString = "0" + sec;
        } else {
            secString = String.valueOf(sec);
        }
        return minStr + ":" + secString;
    }

    @Override
    protected void initListener() {
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        tv_before.setOnClickListener(this);
        iv_before.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        ll_submit_paper.setOnClickListener(this);
        findViewById(R.id.ll_question_key).setOnClickListener(this);

        // Only page selection matters here: it refreshes the "n/total" counter and records the
        // position for the answer-sheet dialog.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_current.setText(position + 1 + "/" + mDatas.size());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // All navigation is relative to the page currently on screen.
        int current = vp.getCurrentItem();
        switch (v.getId()) {
            case R.id.iv_before:
                // On the first question a toast is shown instead of moving.
                if (current - 1 < 0) {
                    ToastUtil.ToastShort(mContext, getString(R.string.do_exercise_first));
                } else {
                    vp.setCurrentItem(current - 1);
                }
                break;
            case R.id.ll_question_key:
                // The answer sheet is built from mDatas, so it cannot be opened before the list
                // arrives.
                if (mDatas!=null){
                    showQuestionKeyDialog();
                }
                break;
            case R.id.iv_next:
                goNext();
                break;
            case R.id.ll_submit_paper:
                // Scoring needs the question list too, so there is nothing to submit before it
                // arrives.
                if (mDatas != null) {
                    showSubmitDialog();
                }

                break;
            case R.id.iv_right:
                shareExam();

                break;
            // The top-left button behaves like the back key: it asks for confirmation while the
            // exam is still running.
            case R.id.tv_before:
                if (!isDoOver) {
                    showExitDialaog();
                } else {
                    finish();
                }
                break;
        }
    }

    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1024;
    private static final String PACKAGE_URL_SCHEME = "package:";

    private void shareExam() {
    }

    private void dynamicRequestPermission(String rationale, int requestCode, String
            requestPerms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    private void goSetting() {
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens the system details page for this app, addressed by a "package:" URI built from the
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    private void requestShareData() {
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_do_exercise_exammodel;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown must not outlive the screen and fire onFinish on its dead views.
        mCountDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back key is always consumed here; during the exam it only opens the exit confirmation,
     * and once finished it closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isDoOver) {
                showExitDialaog();

            } else {
                finish();
            }
            handled = true;
        } else {
            // All other keys keep their default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Runs on the main thread so it can touch views; a null list is ignored, as is an event that
     * arrives before vp has been found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(List<TestQuestionEntity.PayloadBean> mDatas) {
        L.Li("在做题界面得到数据");
        if (mDatas != null) {
            if (vp != null) {
                // A new list restarts at the first page, so the position and the counter are reset
                // by hand, since setting an adapter does not call onPageSelected.
                currentPosition = 0;
                this.mDatas = mDatas;
                // Setting mAdapter here is what lets goNext start working.
                vp.setAdapter(mAdapter = new DoExerciseAdapter(getSupportFragmentManager(), mDatas));
                tv_current.setText(1 + "/" + mDatas.size());
            }
        }
    }

    /**
     * FragmentStatePagerAdapter drops fragments that are off screen and rebuilds them from
     * getItem, so each call must produce a fully configured fragment.
     */
    class DoExerciseAdapter extends FragmentStatePagerAdapter {

        List<TestQuestionEntity.PayloadBean> mDatas;

        public DoExerciseAdapter(FragmentManager fm, List<TestQuestionEntity.PayloadBean> mDatas) {
            super(fm);
            this.mDatas = mDatas;
        }

        /**
         * Routes by examType: A1, A2 and any unmatched type go to the single-choice fragment, X
         * goes to the multi-choice fragment, and A3, A4, B, C or any type containing A3 or A4 go
         * to the shared-stem fragment. A null type skips every equals check and throws at
         * contains.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            String type = mDatas.get(position).examType;
            if ("A1".equals(type) || "A2".equals(type)) {
                fragment = new DoExercise_NoIconExamModelFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                // Every fragment gets the same exam id, read from the activity's intent each time.
                bundle.putString("BUNDLE_EXTRA_EXAM_ID",getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID"));
                fragment.setArguments(bundle);
            } else if ("X".equals(type)) {
                fragment = new DoExercise_MulNoIconExamModelFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putString("BUNDLE_EXTRA_EXAM_ID",getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID"));
                fragment.setArguments(bundle);
            } else if ("A3".equals(type) || "A4".equals(type) || "C".equals(type)) {
                fragment = new DoExercise_SameQuestionExamModelFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putString("BUNDLE_EXTRA_EXAM_ID",getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID"));
                fragment.setArguments(bundle);
            } else if ("B".equals(type)) {
                fragment = new DoExercise_SameQuestionExamModelFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putString("BUNDLE_EXTRA_EXAM_ID",getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID"));
                fragment.setArguments(bundle);
            } else if (type.contains("A3")) {
                fragment = new DoExercise_SameQuestionExamModelFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putString("BUNDLE_EXTRA_EXAM_ID",getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID"));
                fragment.setArguments(bundle);
            } else if (type.contains("A4")) {
                fragment = new DoExercise_SameQuestionExamModelFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                bundle.putString("BUNDLE_EXTRA_EXAM_ID",getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID"));
                fragment.setArguments(bundle);
            }else {
                    fragment = new DoExercise_NoIconExamModelFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BUNDLE_EXAM_ENTITY", mDatas.get(position));
                    bundle.putString("BUNDLE_EXTRA_EXAM_ID",getIntent().getStringExtra("INTENT_EXTRA_EXAM_ID"));
                    fragment.setArguments(bundle);

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }
    }

    private void showExitDialaog() {
        new MaterialDialog.Builder(mContext)
                .title(R.string.exit_doexam_title)
                .content(R.string.exit_doexam_content)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_color)
                .negativeText(R.string.nagative)
                .negativeColorRes(R.color.main_color)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.POSITIVE) {
                            // Leaving mid-exam just closes the screen, without submitting.
                            exit();
                        }
                    }
                })
                .show();
    }

    private void exit() {
        finish();
    }

    private void showSubmitDialog() {
        new MaterialDialog.Builder(mContext)
                .title(R.string.sumit_exam_title)
                .content(R.string.sumit_exam_content)
                .positiveText("确认")
                .positiveColorRes(R.color.main_color)
                .negativeText("取消")
                .negativeColorRes(R.color.main_color)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.POSITIVE) {
                            // Flags are set before the event is posted so that anything reacting
                            // to it already sees the exam as finished.
                            isDoOver = true;
                            isExam = false;
                            // Stopping the timer freezes leftTime, which showResultDialog uses to
                            // work out the elapsed time.
                            mCountDownTimer.cancel();
                            EventBus.getDefault().post(new EventBus_SubmitExamEntity());
                            tv_hand_exam.setText("已交卷");
                            ll_submit_paper.setEnabled(false);
                            showResultDialog();
                        }
                    }
                })
                .show();
    }

    /**
     * Scores only questions the user has answered: single-answer types count one point each when
     * the first group entry is marked right, and group types count one point per sub-question.
     * Right answers are shown both as the score and as the correct count, and errors are the total
     * minus the score.
     */
    private void showResultDialog() {
        // Elapsed time is the full duration minus what was left, e.g. 100 minutes with 5,400,000
        // ms left gives 600,000 ms, so "10:00".
        String time = getTimeFromMS(min * 60 * 1000 - leftTime);
        int score = 0;
        int total = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            TestQuestionEntity.PayloadBean bean = mDatas.get(i);
            // A1, A2 and X rely on the isRight flag kept on the first group entry rather than
            // comparing options here.
            if (bean.examType.equals("A1") || bean.examType.equals("A2") || bean.examType.equals("X")) {
                if (bean.groupExamInfo.get(0).isRight) {
                    score++;
                }
                total++;
            } else {
                // Group question: compare each chosen option index with the correct option index
                for (int j = 0; j < bean.groupExamInfo.size(); j++) {
                    total++;
                    // An empty yourOption still adds every sub-question to total but scores none;
                    // a non-empty one must have an entry for each sub-question index.
                    if (bean.yourOption.size() != 0) {
                        int your = bean.yourOption.get(j);
                        int right = 0;
                        // The correct index is the last option whose answer flag is set, e.g.
                        // correct indices [1, 2, 2] against chosen [1, 0, 2] score 2 of 3.
                        for (int h = 0; h < bean.groupExamInfo.get(j).examOptions.size(); h++) {
                            if (bean.groupExamInfo.get(j).examOptions.get(h).answer) {
                                right = h;
                            }
                        }
                        if (your == right) {
                            score++;
                        }
                    }
                }
            }
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_answer_result, null);
        // The result uses the same sheet style as the answer-sheet dialog, centred and full width;
        // it can be dismissed by the close view, back or an outside touch.
        Dialog resultDialog = new Dialog(mContext, R.style.MaterialDialogSheet);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        TextView tv_right = view.findViewById(R.id.tv_right);
        TextView tv_error = view.findViewById(R.id.tv_error);
        TextView tv_result_score = view.findViewById(R.id.tv_result_score);
        TextView tv_time = view.findViewById(R.id.tv_time);
        tv_time.setText(String.valueOf(time));
        tv_result_score.setText(String.valueOf(score));
        tv_right.setText(String.valueOf(score));
        tv_error.setText(String.valueOf(total - score));

        resultDialog.setContentView(view);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resultDialog.getWindow().setGravity(Gravity.CENTER);
        resultDialog.show();
    }

    public void goNext() {
        // Does nothing until the question list has arrived, since mAdapter is set only in
        // onMessageEvent.
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Moves on only while another page exists, e.g. with 10 questions it stops at index 9 and
        // shows the last-question toast.
        if (vp.getCurrentItem() + 1 <= count - 1) {
            vp.setCurrentItem(vp.getCurrentItem() + 1);
        } else {
            ToastUtil.ToastShort(mContext, getString(R.string.do_exercise_last));
        }
    }

    /**
     * Shows every question as a six-column grid in a bottom sheet four-fifths of the screen high;
     * tapping a cell closes the sheet and jumps to that question.
     */
    private void showQuestionKeyDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_question_key, null);
        view.findViewById(R.id.ll_question_key_dialog).setOnClickListener(this);
        // This listener replaces the one set just above, so tapping the sheet's root view
        // dismisses the dialog.
        view.findViewById(R.id.ll_question_key_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionKeyDialog.dismiss();
            }
        });
        RecyclerView rv_content = view.findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new GridLayoutManager(mContext, 6));
        // The adapter receives the exam state and current position along with the list, so the
        // sheet is rebuilt on each opening to reflect the latest answers and page.
        QuestionKeyAdapter adapter = new QuestionKeyAdapter(mContext, mDatas, isExam, currentPosition);
        rv_content.setAdapter(adapter);
        adapter.setOnRvItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(int position) {
                questionKeyDialog.dismiss();
                // A tap on the question already on screen only closes the sheet.
                if (position != vp.getCurrentItem()) {
                    vp.setCurrentItem(position);
                }
            }
        });
        rv_content.smoothScrollToPosition(currentPosition);

        // The click callbacks above refer to this field but run only after show, by which time it
        // is assigned.
        questionKeyDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        questionKeyDialog.setContentView(view);
        questionKeyDialog.setCancelable(true);
        questionKeyDialog.setCanceledOnTouchOutside(true);
        questionKeyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHight(mContext) * 4 / 5);
        questionKeyDialog.getWindow().setGravity(Gravity.BOTTOM);
        questionKeyDialog.show();
    }


    /**
     * Lets fragments or other callers move the pager to an index; it does nothing until the views
     * have been found.
     */
    public void setVpPosition(int position) {
        if (vp != null) {
            vp.setCurrentItem(position);
        }
    }
}
