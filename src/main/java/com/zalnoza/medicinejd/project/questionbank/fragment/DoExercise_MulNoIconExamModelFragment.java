/*
 * Shows one multiple-choice exam question in a fragment: the stem, the correct answer, the
 * explanation and one inflated row per option. The stem or explanation goes to a WebView when it
 * contains an HTML table. Tapping an option toggles its index in groupExamInfoBean.yourOptions and
 * recomputes isDone and isRight on that bean. The answer panel appears, and the options lock and
 * show right or wrong marks, either when the host activity already reports isDoOver during
 * initData or when an EventBus_SubmitExamEntity event arrives. initData uses views bound in
 * initContentView, so it must run after it, and the EventBus registration made there is released
 * in onDestroy.
 */
package com.zalnoza.medicinejd.project.questionbank.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_ExamModelActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.SubmitErrorActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.eventbus.EventBus_SubmitExamEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity.PayloadBean;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity.PayloadBean.GroupExamInfoBean;
import com.zalnoza.medicinejd.utils.TextViewContainImgWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoExercise_MulNoIconExamModelFragment extends BaseFragment {

    TextView mNote;
    TextView mType;
    TextView mTitle;
    TextView mRightAnswer;
    TextView mExplan;
    TextView mAddNote;
    LinearLayout mOptionContainer;
    LinearLayout mConfigContainer;
    Button mShowRightAnswer;
    PayloadBean mDataBean;
    WebView wv_table_title;
    GroupExamInfoBean groupExamInfoBean;
    WebView wv_table_explan;


    /**
     * Inflated option rows whose option is flagged as a correct answer, added in option order
     * during initData.
     */
    ArrayList<View> mRightAnswerViews = new ArrayList<>();

    @Override
    public void initContentView(View viewContent) {
        // Registration lets onMessageEvent receive submit events, and it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        mType = viewContent.findViewById(R.id.tv_type);
        mTitle = viewContent.findViewById(R.id.tv_title);
        mRightAnswer = viewContent.findViewById(R.id.tv_right_answer);
        mRightAnswer.setVisibility(View.VISIBLE);
        mExplan = viewContent.findViewById(R.id.tv_explan);

        mAddNote = viewContent.findViewById(R.id.tv_add_note);
        mNote = viewContent.findViewById(R.id.tv_note);

        mOptionContainer = viewContent.findViewById(R.id.ll_option);
        mConfigContainer = viewContent.findViewById(R.id.ll_config);
        // The answer and explanation panel stays hidden until the exam is over, and only the
        // isDoOver branch of initData or onMessageEvent shows it again.
        mConfigContainer.setVisibility(View.GONE);
        mShowRightAnswer = viewContent.findViewById(R.id.btn_show_right_answer);
        // In this mode the answer button is relabelled as a next-question button, and onClick
        // routes it to the activity's goNext.
        mShowRightAnswer.setText("下一题");
        mShowRightAnswer.setVisibility(View.VISIBLE);
        // Note and answering sections are hidden because this fragment never fills them.
        viewContent.findViewById(R.id.ll_note_title).setVisibility(View.GONE);

        viewContent.findViewById(R.id.ll_do_title).setVisibility(View.GONE);
        viewContent.findViewById(R.id.ll_do).setVisibility(View.GONE);
        viewContent.findViewById(R.id.tv_note).setVisibility(View.GONE);

        wv_table_title = viewContent.findViewById(R.id.wv_table_title);
        wv_table_explan = viewContent.findViewById(R.id.wv_table_explan);
        WebSettings webSettings = wv_table_title.getSettings();
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        WebSettings webSetting = wv_table_explan.getSettings();
        //自适应屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void initData() {
        // Arguments must carry the bean under this key. Only the first groupExamInfo entry is
        // used, so an empty list throws here.
        mDataBean = (PayloadBean) getArguments().getSerializable("BUNDLE_EXAM_ENTITY");
        groupExamInfoBean = mDataBean.groupExamInfo.get(0);
        mType.setText("多选题");
        // Any "<table" substring in the stem switches to the WebView and hides the rl_q_title
        // block. The multiple-choice badge is therefore drawn inline as a styled span before the
        // stem.
        if (mDataBean.examStem.contains("<table")) {
            wv_table_title.setVisibility(View.VISIBLE);
            viewContent.findViewById(R.id.rl_q_title).setVisibility(View.GONE);
            String des = "<span style='background-color:#6FD2CF; border-radius:5px; padding:4px'><font color=white>多选题</font> </span>&nbsp&nbsp&nbsp&nbsp";
            String htmlData = "<div style='font-size:14px'>" + des + mDataBean.examStem + "</div>";
            // A null base URL and null MIME type are passed, so the WebView treats the data as
            // text/html.
            wv_table_title.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);

        } else {
            // Fifteen leading spaces are prepended and every <br/> is removed before the
            // image-aware wrapper parses the text into mTitle.
            String title = "               " + mDataBean.examStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(title)
                    .into(mTitle, 200, 100);
        }
        // Strips the 【正确答案】 marker and line breaks, so "【正确答案】AC<br/>" is shown as "AC".
        String answer = groupExamInfoBean.examAnswer.replace("【正确答案】", "").replace("<br/>", "");
        mRightAnswer.setText(answer);
        mRightAnswer.setVisibility(View.VISIBLE);

        // The explanation uses the same table check. The WebView branch keeps the 【答案解析】 marker,
        // and only the text branch strips it.
        if (groupExamInfoBean.examExplan.contains("<table")) {
            mExplan.setVisibility(View.GONE);
            wv_table_explan.setVisibility(View.VISIBLE);
            String htmlData = "<div style='font-size:14px'>" + groupExamInfoBean.examExplan + "</div>";
            wv_table_explan.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
        } else {
            String explanContent = groupExamInfoBean.examExplan.replace("【答案解析】", "").replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(explanContent)
                    .into(mExplan, 200, 100);
        }

        for (int i = 0; i < groupExamInfoBean.examOptions.size(); i++) {
            PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = groupExamInfoBean.examOptions.get(i);
            // 记录选项 位置
            examOptionsBean.location = i;
            View view_option = LayoutInflater.from(mContext).inflate(R.layout.layout_option, mOptionContainer, false);
            TextView tv_option_flag = view_option.findViewById(R.id.tv_option_flag);
            TextView tv_content = view_option.findViewById(R.id.tv_content);
            // Adding the index to 65 gives the letter label: 0 becomes 'A' and 2 becomes 'C'.
            tv_option_flag.setText(String.valueOf((char) (i + 65)));
            // Removes a leading "letter、" prefix only when it matches this row's letter. At i=1,
            // "B、xyz" becomes "xyz", but "A、xyz" is left unchanged.
            String contentString = examOptionsBean.option.replaceFirst("^" + (char) (i + 65) + "、", "");
            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(contentString)
                    .into(tv_content, 100, 100)
                    .setListener();
            // The tag carries the option bean so the click handler and onMessageEvent can read it
            // back from the row.
            view_option.setTag(examOptionsBean);
            view_option.setBackgroundResource(R.drawable.selector_press_status);
            if (examOptionsBean.answer) {
                mRightAnswerViews.add(view_option);
            }
            // Result or selection styling is applied only when the host is
            // DoExercise_ExamModelActivity. Under any other host, rows keep their inflated look.
            if (getActivity() instanceof DoExercise_ExamModelActivity) {
                DoExercise_ExamModelActivity attachActivity = (DoExercise_ExamModelActivity) getActivity();
                // When the exam is already finished, every row is disabled. Correct options get
                // the right icon, chosen wrong options get the error icon, and unchosen wrong
                // options stay plain.
                if (attachActivity.isDoOver) {
                    view_option.setEnabled(false);
                    if (examOptionsBean.answer) {
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else if (groupExamInfoBean.yourOptions.contains(i)) {
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                        tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                    }
                    mShowRightAnswer.setVisibility(View.GONE);
                    mConfigContainer.setVisibility(View.VISIBLE);
                } else {
                    // Before the exam is finished, options chosen earlier are redrawn as selected,
                    // so revisiting the question restores the learner's picks.
                    if (groupExamInfoBean.yourOptions.contains(i)) {
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_mul);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    }else {
                        view_option.setEnabled(true);
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_normal);
                        tv_content.setTextColor(getResources().getColor(R.color.Three3));
                    }
                }
            }

            // The listener captures this row's flag and content views, so it restyles only the
            // tapped row.
            view_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (PayloadBean.GroupExamInfoBean.ExamOptionsBean) v.getTag();
                    // 添加或者移除
                    if (!groupExamInfoBean.yourOptions.contains(examOptionsBean.location)) {
                        // 加入
                        groupExamInfoBean.yourOptions.add(examOptionsBean.location);
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_mul);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else {
                        // 移除
                        groupExamInfoBean.yourOptions.remove(new Integer(examOptionsBean.location));
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_normal);
                        tv_content.setTextColor(getResources().getColor(R.color.Three3));
                    }
                    // The question counts as done only with at least two options chosen, so zero
                    // or one selection leaves isDone false.
                    if (groupExamInfoBean.yourOptions.size() == 0 || (groupExamInfoBean.yourOptions.size() <= 1)) {
                        groupExamInfoBean.isDone = false;
                    } else {
                        groupExamInfoBean.isDone = true;
                    }
                    // isRight is recomputed from scratch on every tap. With answers {0,2}, the
                    // choice {0,2} is right, {0,1} fails the containment loop, and {0,1,2} fails
                    // the size check.
                    groupExamInfoBean.isRight = true;
                    ArrayList<Integer> rightLocations = new ArrayList<>();
                    for (PayloadBean.GroupExamInfoBean.ExamOptionsBean bean : groupExamInfoBean.examOptions) {
                        if (bean.answer) {
                            rightLocations.add(bean.location);
                        }
                    }
                    if (rightLocations.size() != groupExamInfoBean.yourOptions.size()) {
                        groupExamInfoBean.isRight = false;
                    }
                    for (Integer i : rightLocations) {
                        if (!groupExamInfoBean.yourOptions.contains(i)) {
                            groupExamInfoBean.isRight = false;
                        }
                    }
                }
            });
            // Inserting at position i keeps each child's index equal to its option location, which
            // onMessageEvent relies on when it checks yourOptions.contains(i).
            mOptionContainer.addView(view_option, i);
        }
    }

    @Override
    public void initListener() {
        // The fragment itself is the click listener, so these views are handled by the onClick
        // switch below.
        mAddNote.setOnClickListener(this);
        viewContent.findViewById(R.id.ll_submit_error).setOnClickListener(this);
        mShowRightAnswer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_right_answer: {
                ((DoExercise_ExamModelActivity) getActivity()).goNext();
            }
            break;
            case R.id.ll_submit_error: {
                // Opens the error-report screen for this question's examId.
                SubmitErrorActivity.toThis(mContext, mDataBean.examId);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.frag_do_exercise;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registration in initContentView so no further events reach a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivery on the main thread lets the handler touch views directly. The null checks cover
     * events that arrive before initContentView has bound them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBus_SubmitExamEntity entity) {
        if (mConfigContainer != null) {
            mConfigContainer.setVisibility(View.VISIBLE);
        }
        if (mShowRightAnswer != null) {
            mShowRightAnswer.setVisibility(View.GONE);
        }
        if (mOptionContainer != null) {
            // These are the same marks as the isDoOver branch in initData, applied to rows that
            // already exist. They rely on child index i equalling the option location.
            for (int i = 0; i < mOptionContainer.getChildCount(); i++) {
                View view = mOptionContainer.getChildAt(i);
                view.setEnabled(false);
                PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (PayloadBean.GroupExamInfoBean.ExamOptionsBean) view.getTag();
                if (examOptionsBean.answer) {
                    ((TextView) view.findViewById(R.id.tv_option_flag)).setText("");
                    ((TextView) view.findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_right);
                    ((TextView) view.findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.txt_do_right));
                } else if (groupExamInfoBean.yourOptions.contains(i)) {
                    ((TextView) view.findViewById(R.id.tv_option_flag)).setText("");
                    ((TextView) view.findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_error);
                    ((TextView) view.findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.do_option_error));
                }
            }
        }
    }
}
