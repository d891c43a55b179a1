/*
 * Renders one shared question stem (公用题干) followed by several single-choice sub-questions, and
 * tracks each sub-question's pick in the bean's isDones and yourOption lists, indexed by
 * sub-question. initData reads the bean from the arguments, draws the stem and one result block
 * per sub-question, and attaches a click listener to every option row. A click records the pick,
 * and once every sub-question has one it calls the host's goNext and sets isDone and isRight on
 * the bean. When the exam is over, either at build time through the host's isDoOver or later
 * through an EventBus_SubmitExamEntity event, the answers and explanations are shown and the
 * options are locked and marked right or wrong.
 */
package com.zalnoza.medicinejd.project.questionbank.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_ExamModelActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.SubmitErrorActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.eventbus.EventBus_SubmitExamEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.TextViewContainImgWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述： 公用题干 1道公用题干题下有多道单选 全部做完后跳入下一题
 */
public class DoExercise_SameQuestionExamModelFragment extends BaseFragment {
    private LinearLayout mOptionContainer;
    private LinearLayout mConfigContainer;
    private TextView mType;
    private TextView mTitle, mAddNote, mNote;


    /**
     * Shared by initData, the option click listeners and onMessageEvent; isDones, yourOption and
     * groupExamInfo all use the same sub-question index.
     */
    private TestQuestionEntity.PayloadBean mDataBean;
    WebView wv_table_title;

    /**
     * Recomputed from scratch on every option click, then copied into mDataBean.isRight once all
     * sub-questions are answered.
     */
    boolean isError = false;

    /**
     * Collects every option row whose bean has answer set, across all sub-questions.
     */
    private ArrayList<View> mRightViews = new ArrayList<>();
    /**
     * One answer and explanation block per sub-question, in groupExamInfo order; onMessageEvent
     * reveals them all.
     */
    private ArrayList<View> mAnswerViews = new ArrayList<>();
    /**
     * Index i holds sub-question i's option rows; onMessageEvent depends on this to pair each
     * container with yourOption.get(i).
     */
    private ArrayList<LinearLayout> mSmallOptionContainers = new ArrayList<>();

    @Override
    public void initContentView(View viewContent) {
        // Registered here and unregistered in onDestroy, so submit events reach this fragment only
        // while it exists.
        EventBus.getDefault().register(this);
        // The page-level answer and explanation areas are hidden because each sub-question block
        // carries its own.
        viewContent.findViewById(R.id.ll_explan).setVisibility(View.GONE);
        viewContent.findViewById(R.id.ll_answer).setVisibility(View.GONE);
        viewContent.findViewById(R.id.tv_explan).setVisibility(View.GONE);

        mType = viewContent.findViewById(R.id.tv_type);
        mTitle = viewContent.findViewById(R.id.tv_title);


        mAddNote = viewContent.findViewById(R.id.tv_add_note);
        mNote = viewContent.findViewById(R.id.tv_note);
        mOptionContainer = viewContent.findViewById(R.id.ll_option);
        mConfigContainer = viewContent.findViewById(R.id.ll_config);


        viewContent.findViewById(R.id.ll_note_title).setVisibility(View.GONE);

        viewContent.findViewById(R.id.ll_do_title).setVisibility(View.GONE);
        viewContent.findViewById(R.id.ll_do).setVisibility(View.GONE);

        viewContent.findViewById(R.id.tv_note).setVisibility(View.GONE);


        // Table stems are shown in this WebView; SINGLE_COLUMN lays the HTML out to the view's
        // width.
        wv_table_title = viewContent.findViewById(R.id.wv_table_title);
        WebSettings webSettings = wv_table_title.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


    }

    @Override
    public void initData() {

        // Relies on initContentView having run first, since the view fields used below are set
        // there.
        mDataBean = (TestQuestionEntity.PayloadBean) getArguments().getSerializable("BUNDLE_EXAM_ENTITY");

        mType.setText("公用题干");


        // Any stem containing a table tag goes to the WebView, because the image-aware TextView
        // path is used only for non-table text.
        if (mDataBean.examStem.contains("<table")) {
            wv_table_title.setVisibility(View.VISIBLE);
            viewContent.findViewById(R.id.rl_q_title).setVisibility(View.GONE);

            // Prepends a coloured 公用题干 badge so the WebView shows the same label as the hidden
            // title row.
            String des = "<span style='background-color:#6FD2CF; border-radius:5px; padding:4px'><font color=white>公用题干</font> </span>&nbsp&nbsp&nbsp&nbsp";
            String htmlData = "<div style='font-size:14px'>" + des + mDataBean.examStem + "</div>";

            // A null base URL and MIME type load the string as inline HTML, decoded as UTF-8.
            wv_table_title.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
        } else {
            // Leading spaces are added and <br/> tags removed before the text is parsed for
            // images.
            String title = "               " + mDataBean.examStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(title)
                    .into(mTitle, 200, 100);
        }


        // The defaults are filled only when a list is empty, so a bean that already holds picks
        // keeps them; for 3 sub-questions this gives isDones [false,false,false] and yourOption
        // [-1,-1,-1].
        if (mDataBean.isDones.size() == 0) {
            for (int k = 0; k < mDataBean.groupExamInfo.size(); k++) {
                mDataBean.isDones.add(false);
            }
        }
        if (mDataBean.yourOption.size() == 0) {
            for (int k = 0; k < mDataBean.groupExamInfo.size(); k++) {
                mDataBean.yourOption.add(-1);
            }
        }


        // Stays false unless the host is DoExercise_ExamModelActivity, in which case its isDoOver
        // flag decides.
        boolean isExamOver = false;
        if (getActivity() instanceof DoExercise_ExamModelActivity) {
            DoExercise_ExamModelActivity attachActivity = (DoExercise_ExamModelActivity) getActivity();
            isExamOver = attachActivity.isDoOver;
        }


        if (isExamOver) {
            mConfigContainer.setVisibility(View.VISIBLE);
        } else {
            mConfigContainer.setVisibility(View.GONE);
        }


        for (int i = 0; i < mDataBean.groupExamInfo.size(); i++) {
            TestQuestionEntity.PayloadBean.GroupExamInfoBean groupExamInfoBean = mDataBean.groupExamInfo.get(i);
            // Inflated without a parent, then inserted at position i so the blocks follow
            // groupExamInfo order.
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_question_result, null);
            mOptionContainer.addView(view, i);
            //标题
            TextView tv_s_title = view.findViewById(R.id.tv_small_title);
            String smalTitle = groupExamInfoBean.childExamStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf().from(getActivity())
                    .parseStringIntoText(smalTitle)
                    .into(tv_s_title, 200, 100)
                    .setListener();


            //addView-----》子条目解析
            LinearLayout ll_answer = view.findViewById(R.id.ll_answer);
            mAnswerViews.add(ll_answer);
            TextView tv_right = view.findViewById(R.id.tv_right_answer);
            // Strips the 【正确答案】 marker and <br/> tags, leaving only the answer text.
            tv_right.setText(groupExamInfoBean.examAnswer.replace("【正确答案】", "").replace("<br/>", ""));
            WebView  wv_table_explan = view.findViewById(R.id.wv_table_explan);
            WebSettings webSetting = wv_table_explan.getSettings();
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            TextView tv_explan = view.findViewById(R.id.tv_explan);

            // Uses the same table test as the stem: tables go to the WebView, and anything else
            // goes to the TextView with the 【答案解析】 marker removed.
            if (groupExamInfoBean.examExplan.contains("<table")) {
                wv_table_explan.setVisibility(View.VISIBLE);
                tv_explan.setVisibility(View.GONE);
                String htmlData = "<div style='font-size:14px'>" + groupExamInfoBean.examExplan + "</div>";
                wv_table_explan.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
            } else {
                String explanContent = groupExamInfoBean.examExplan.replace("【答案解析】", "").replace("<br/>", "");
                TextViewContainImgWrapper.instanceOf().from(getActivity())
                        .parseStringIntoText(explanContent)
                        .into(tv_explan, 200, 100);
            }


            if (isExamOver) {
                ll_answer.setVisibility(View.VISIBLE);
            } else {
                ll_answer.setVisibility(View.GONE);
            }


            LinearLayout ll_small_option = view.findViewById(R.id.ll_small_option);
            mSmallOptionContainers.add(ll_small_option);


            for (int j = 0; j < groupExamInfoBean.examOptions.size(); j++) {
                TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = groupExamInfoBean.examOptions.get(j);
                // The row's indices are stored on the bean itself, so the click listener can
                // recover both from the view tag alone.
                examOptionsBean.parentLocation = i;
                examOptionsBean.location = j;
                View view_option = LayoutInflater.from(mContext).inflate(R.layout.layout_option, mOptionContainer, false);
                TextView tv_option_flag = view_option.findViewById(R.id.tv_option_flag);
                TextView tv_content = view_option.findViewById(R.id.tv_content);
                // The option letter is derived from its position: j=0 gives 'A' (65) and j=2 gives
                // 'C'.
                tv_option_flag.setText(String.valueOf((char) (j + 65)));
                // Removes a leading letter prefix matching the position, so for j=1 the text
                // "B、xyz" becomes "xyz".
                String optionContent = examOptionsBean.option.replaceFirst("^" + (char) (j + 65) + "、", "");
                TextViewContainImgWrapper.instanceOf()
                        .from(getActivity())
                        .parseStringIntoText(optionContent)
                        .into(tv_content, 100, 100)
                        .setListener();

                if (examOptionsBean.answer) {
                    mRightViews.add(view_option);
                }

                // The tag carries the option bean to both the click listener and onMessageEvent.
                view_option.setTag(examOptionsBean);
                view_option.setClickable(true);
                view_option.setBackgroundResource(R.drawable.selector_press_status);
                //更新当前做题状态
                if (isExamOver) {
                    view_option.setEnabled(false);
                    if (examOptionsBean.answer) {
                        //real-->right
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else if (mDataBean.yourOption.get(i) == j) {
                        //error
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                        tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                    }
                } else {
                    view_option.setEnabled(true);
                    // Before the exam ends, a previously recorded pick is shown as selected again
                    // when the view is rebuilt.
                    if (mDataBean.isDones.get(i) && mDataBean.yourOption.get(i) == j) {
                        //恢复已选中的选项
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_mul);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    }
                }


                view_option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) v.getTag();
                        // Both lists are updated together, so isDones being true guarantees that
                        // yourOption holds a valid option index.
                        mDataBean.isDones.set(examOptionsBean.parentLocation, true);
                        mDataBean.yourOption.set(examOptionsBean.parentLocation, examOptionsBean.location);
                        //1:赋值
                        for (int i = 0; i < ll_small_option.getChildCount(); i++) {
                            if (i == examOptionsBean.location) {
                                tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_mul);
                                tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                            } else {
                                ((TextView) (ll_small_option.getChildAt(i).findViewById(R.id.tv_option_flag))).setBackgroundResource(R.drawable.icon_do_result_normal);
                                ((TextView) (ll_small_option.getChildAt(i).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.Three3));

                            }
                        }
                        //2:判断是否做完 做完则跳入下一题
                        // isError is worked out again from each sub-question's last pick, so a
                        // wrong pick that was changed to the right option no longer counts.
                        int size = mDataBean.isDones.size();
                        isError = false;
                        // size starts at the sub-question count and drops by one for each answered
                        // one; with 3 sub-questions and 2 answered, size ends at 1 and the page
                        // stays put.
                        for (int h = 0; h < mDataBean.isDones.size(); h++) {
                            if (mDataBean.isDones.get(h)) {
                                size -= 1;
                                // Looks up the picked option's answer flag; any wrong pick among
                                // the answered sub-questions marks the whole group wrong.
                                if (!mDataBean.groupExamInfo.get(h).examOptions.get(mDataBean.yourOption.get(h)).answer) {
                                    isError = true;
                                }
                            }
                        }
                        if (size == 0) {
                            ((DoExercise_ExamModelActivity) getActivity()).goNext();
                            mDataBean.isDone = true;
                            mDataBean.isRight = !isError;
                        } else {
                            // While some sub-questions remain unanswered, the config area stays
                            // hidden.
                            mConfigContainer.setVisibility(View.GONE);
                        }
                    }
                });
                ll_small_option.addView(view_option, j);
            }
        }
    }

    @Override
    public void initListener() {
        viewContent.findViewById(R.id.ll_submit_error).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_submit_error:
                L.Li("======================================纠错=======");
                // Opens the error-report screen for this question's examId.
                SubmitErrorActivity.toThis(mContext, mDataBean.examId);
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.frag_do_exercise;
    }

    //释放资源

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //---------------------------------公共类接收回调------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBus_SubmitExamEntity entity) {
        // The null checks cover an event that arrives before the views are bound.
        if (mConfigContainer != null) {
            mConfigContainer.setVisibility(View.VISIBLE);
        }
        if (mOptionContainer != null) {
            //显示解析
            for (int i = 0; i < mAnswerViews.size(); i++) {
                mAnswerViews.get(i).setVisibility(View.VISIBLE);
            }

            // Applies the same marking as the exam-over branch in initData, using container index
            // i as the sub-question index for yourOption.
            for (int i = 0; i < mSmallOptionContainers.size(); i++) {
                LinearLayout ll_small_option = mSmallOptionContainers.get(i);
                for (int j = 0; j < ll_small_option.getChildCount(); j++) {
                    View view = ll_small_option.getChildAt(j);
                    view.setEnabled(false);

                    TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) view.getTag();
                    if (examOptionsBean.answer) {
                        ((TextView) (view.findViewById(R.id.tv_option_flag))).setText("");
                        ((TextView) (view.findViewById(R.id.tv_option_flag))).setBackgroundResource(R.drawable.icon_do_result_right);
                        ((TextView) (view.findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else {
                        // Only the user's own wrong pick is marked in red; for an unanswered
                        // sub-question yourOption is -1, which no j matches.
                        if (j == mDataBean.yourOption.get(i)) {
                            ((TextView) (view.findViewById(R.id.tv_option_flag))).setText("");
                            ((TextView) (view.findViewById(R.id.tv_option_flag))).setBackgroundResource(R.drawable.icon_do_result_error);
                            ((TextView) (view.findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.do_option_error));
                        }
                    }
                }
            }
        }
    }

}
