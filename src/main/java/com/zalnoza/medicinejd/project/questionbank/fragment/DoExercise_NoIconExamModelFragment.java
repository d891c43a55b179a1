/*
 * Shows one single-choice exam question: its stem, its lettered options, the correct answer and
 * the explanation, plus note and error-report entry points. initContentView binds views and
 * registers for EventBus; initData reads the question from the arguments and builds one row per
 * option. It relies on the fields set in initContentView, so that call must come first. A tap on
 * an option records the choice in the shared groupExamInfoBean and asks the activity to move on.
 * An EventBus_SubmitExamEntity event later locks every row and marks the correct option and a
 * wrong pick, reading the same groupExamInfoBean and each row's tag.
 */
package com.zalnoza.medicinejd.project.questionbank.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_ExamModelActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.SubmitErrorActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.eventbus.EventBus_SubmitExamEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.TextViewContainImgWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoExercise_NoIconExamModelFragment extends BaseFragment {
    TextView mType;

    TextView mTitle;

    TextView mRightAnswer;

    TextView mExplan;

    TextView mNote;

    LinearLayout mOptionContainer;

    LinearLayout mConfigContainer;

    View mRightAnswerView;

    /**
     * Question payload deserialized from the arguments; groupExamInfoBean is its first group, and
     * both the option click handler and the submit event read and write that group.
     */
    TestQuestionEntity.PayloadBean mDataBean;
    TestQuestionEntity.PayloadBean.GroupExamInfoBean groupExamInfoBean;

    String examUnitId;

    WebView wv_table_title;
    WebView wv_table_explan;

    @Override
    public void initContentView(View viewContent) {
        // Registered here and unregistered in onDestroy, so submit events reach this fragment for
        // as long as it exists.
        EventBus.getDefault().register(this);

        mType = viewContent.findViewById(R.id.tv_type);
        mTitle = viewContent.findViewById(R.id.tv_title);
        mRightAnswer = viewContent.findViewById(R.id.tv_right_answer);
        mExplan = viewContent.findViewById(R.id.tv_explan);
        mNote = viewContent.findViewById(R.id.tv_note);
        mOptionContainer = viewContent.findViewById(R.id.ll_option);
        mConfigContainer = viewContent.findViewById(R.id.ll_config);

        // The ll_config block stays hidden until the exam is already finished (initData) or a
        // submit event arrives.
        mConfigContainer.setVisibility(View.GONE);

        viewContent.findViewById(R.id.ll_note_title).setVisibility(View.GONE);
        viewContent.findViewById(R.id.ll_do_title).setVisibility(View.GONE);
        viewContent.findViewById(R.id.ll_do).setVisibility(View.GONE);
        viewContent.findViewById(R.id.tv_note).setVisibility(View.GONE);

        wv_table_title = viewContent.findViewById(R.id.wv_table_title);
        wv_table_explan = viewContent.findViewById(R.id.wv_table_explan);

        // Both WebViews use SINGLE_COLUMN layout so HTML tables in the stem or explanation are
        // reflowed to the view width.
        WebSettings webSettings = wv_table_title.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        WebSettings webSetting = wv_table_explan.getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void initData() {
        examUnitId = getArguments().getString("BUNDLE_EXTRA_EXAM_ID");
        mDataBean = (TestQuestionEntity.PayloadBean) getArguments().getSerializable("BUNDLE_EXAM_ENTITY");

        // Assumes groupExamInfo has at least one entry; only the first group is shown.
        groupExamInfoBean = mDataBean.groupExamInfo.get(0);

        mType.setText("单选题");

        // Stems containing a table go to the WebView as HTML, with the type badge inlined, and the
        // plain rl_q_title block is hidden.
        if(mDataBean.examStem.contains("<table")){
            wv_table_title.setVisibility(View.VISIBLE);
            viewContent.findViewById(R.id.rl_q_title).setVisibility(View.GONE);

            String des = "<span style='background-color:#6FD2CF; border-radius:5px; padding:4px'><font color=white>"
                    +"单选题"+"</font> </span>&nbsp&nbsp&nbsp&nbsp";
            String htmlData = "<div style='font-size:14px'>" + des+mDataBean.examStem + "</div>";
            // A null MIME type makes the WebView treat the string as text/html; no base URL is
            // set, so only absolute resource links can load.
            wv_table_title.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);

        }else {
            // Non-table stems get leading spaces and lose their <br/> tags before being parsed
            // into mTitle, which may also contain images.
            String title="               "+mDataBean.examStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(title)
                    .into(mTitle, 200, 100);
        }

        // Removes the fixed answer-label prefix and any <br/> tags so only the answer text is
        // shown.
        String answer = groupExamInfoBean.examAnswer.replace("【正确答案】", "").replace("<br/>", "");
        mRightAnswer.setText(answer);
        mRightAnswer.setVisibility(View.VISIBLE);

        // Same split as the stem: an explanation containing a table is rendered in wv_table_explan
        // and the TextView is hidden; otherwise its label prefix and <br/> tags are stripped.
        if(groupExamInfoBean.examExplan.contains("<table")){
            mExplan.setVisibility(View.GONE);
            wv_table_explan.setVisibility(View.VISIBLE);

            String htmlData = "<div style='font-size:14px'>" + groupExamInfoBean.examExplan + "</div>";
            wv_table_explan.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
        }else {
            String explan = groupExamInfoBean.examExplan.replace("【答案解析】", "").replace("<br/>", "");
            mExplan.setText(explan);
        }

        if (getActivity() instanceof DoExercise_ExamModelActivity) {
            DoExercise_ExamModelActivity attachActivity = (DoExercise_ExamModelActivity) getActivity();
            if (attachActivity.isLocal) {
            }
        }

        for (int i = 0; i < groupExamInfoBean.examOptions.size(); i++) {
            TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = groupExamInfoBean.examOptions.get(i);
            // location records the row index; the click handler uses it both as yourOption and as
            // the child index in mOptionContainer, which holds because each row is added at index
            // i.
            examOptionsBean.location = i;
            View view_option = LayoutInflater.from(mContext).inflate(R.layout.layout_option, mOptionContainer, false);
            TextView tv_option_flag = view_option.findViewById(R.id.tv_option_flag);
            TextView tv_content = view_option.findViewById(R.id.tv_content);

            // Letters come from the ASCII offset: i = 0 gives 'A', i = 2 gives 'C'.
            tv_option_flag.setText(String.valueOf((char) (65 + i)));
            // Strips a leading letter-plus-comma prefix matching this row, e.g. option 1 "B、text"
            // becomes "text"; a prefix with a different letter is left as is.
            String content = examOptionsBean.option.replaceFirst("^" + (char) (65 + i) + "、", "");

            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(content)
                    .into(tv_content, 100, 100)
                    .setListener();

            // The option bean is kept as the row's tag so the click handler and the submit event
            // can read answer and location back from the view.
            view_option.setTag(examOptionsBean);
            view_option.setClickable(true);

            view_option.setBackgroundResource(R.drawable.selector_press_status);

            // If more than one option is flagged as the answer, the last one wins.
            if (examOptionsBean.answer) {
                mRightAnswerView = view_option;
            }

            //用于解析已做完的题目
            if (getActivity() instanceof DoExercise_ExamModelActivity) {
                DoExercise_ExamModelActivity attachActivity = (DoExercise_ExamModelActivity) getActivity();
                // Reviewing a finished exam: rows are disabled, the correct option gets the right
                // icon, a wrong pick by the user gets the error icon, and ll_config is shown.
                if (attachActivity.isDoOver) {
                    view_option.setEnabled(false);
                    if (examOptionsBean.answer) {
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else if (groupExamInfoBean.yourOption == i) {
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                        tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                    }
                    mConfigContainer.setVisibility(View.VISIBLE);
                } else if (i == groupExamInfoBean.yourOption) {
                    tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_mul);
                    tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                }
            }


            view_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) v.getTag();

                    // Records the pick on the shared group; isRight is simply copied from the
                    // tapped option's answer flag.
                    groupExamInfoBean.isDone = true;
                    groupExamInfoBean.yourOption = (examOptionsBean.location);
                    groupExamInfoBean.isRight = (examOptionsBean.answer) ;

                    // Restyles every row so only the tapped one looks selected and all others
                    // revert to the normal icon and text colour.
                    for (int i = 0; i < mOptionContainer.getChildCount();i++){
                        if(i==examOptionsBean.location){
                            ((TextView)mOptionContainer.getChildAt(i).findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_mul);
                            ((TextView)mOptionContainer.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.txt_do_right));
                        }else {
                            ((TextView)mOptionContainer.getChildAt(i).findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_normal);
                            ((TextView)mOptionContainer.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.Three3));
                        }
                    }

                    // Advancing is left to the host activity; nothing happens if the fragment is
                    // detached or hosted elsewhere.
                    if(getActivity()!=null &&getActivity() instanceof DoExercise_ExamModelActivity){
                        ((DoExercise_ExamModelActivity) getActivity()).goNext();
                    }
                }
            });
            mOptionContainer.addView(view_option, i);
        }


    }

    @Override
    public void initListener() {
        // Both rows route to this fragment's onClick, which dispatches on the view id.
        viewContent.findViewById(R.id.ll_add_note).setOnClickListener(this);
        viewContent.findViewById(R.id.ll_submit_error).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_submit_error:
                //提交报错界面
                SubmitErrorActivity.toThis(mContext, mDataBean.examId);
                break;
            case R.id.ll_add_note:
                //添加笔记弹窗
                showAddNoteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示添加笔记弹窗
     */
    private void showAddNoteDialog() {
        // Prefills the dialog from mNote, which is hidden in initContentView; an empty or blank
        // note leaves the field empty.
        String note = mNote.getText().toString().trim();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_note, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext).customView(view, false).show();

        EditText et_content = view.findViewById(R.id.et_content);
        if (!TextUtils.isEmpty(note)) {
            et_content.setText(note);
        }
        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only note keeps the dialog open; a non-empty one is
                // logged with the exam and unit ids when the activity is in local mode, then the
                // dialog closes.
                String note = et_content.getText().toString().trim();
                if (!TextUtils.isEmpty(note)) {
                    if (((DoExercise_ExamModelActivity) getActivity()).isLocal) {
                        L.Li(mDataBean.examId + "==" + note + "==" + examUnitId);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.frag_do_exercise;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes views; the null checks cover an event arriving
     * before initContentView has bound the containers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBus_SubmitExamEntity entity) {

        if(mConfigContainer!=null){
            mConfigContainer.setVisibility(View.VISIBLE);
        }

        if(mOptionContainer!=null){

            for (int i = 0; i < mOptionContainer.getChildCount(); i++) {

                View view = mOptionContainer.getChildAt(i);

                // Disabling the rows stops further picks once the exam is submitted.
                view.setEnabled(false);

                TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) view.getTag();

                // The correct option always gets the right icon and colour, whether or not the
                // user picked it.
                if (examOptionsBean.answer) {
                    ((TextView) view.findViewById(R.id.tv_option_flag)).setText("");
                    ((TextView) view.findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_right);
                    ((TextView) view.findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.txt_do_right));

                } else {
                    //选错的题目：增加选项的X图标，给选项文字添加红色
                    if (groupExamInfoBean.yourOption == i) {
                        ((TextView) view.findViewById(R.id.tv_option_flag)).setText("");
                        ((TextView) view.findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_error);
                        ((TextView) view.findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.do_option_error));
                    }
                }
            }
        }

    }
}
