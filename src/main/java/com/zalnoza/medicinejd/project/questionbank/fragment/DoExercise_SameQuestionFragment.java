/*
 * Shows one shared-stem question group: the common stem on top, then one block per sub-question
 * with lettered options, its correct answer and its explanation, plus a note for the whole group.
 * initData builds every view from the PayloadBean passed in the arguments and writes each choice
 * back into that bean's isDones and yourOption lists, which are also used to restore answered
 * sub-questions when the views are built. Option clicks mark their own sub-question, and once
 * every sub-question is done the group is reported to DoExercise_TestModelActivity and, when
 * answered wrongly, may be saved as an error question on the server. The note is loaded after the
 * views are built and edited through a dialog.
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
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_TestModelActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.SubmitErrorActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.IDAndUserIdEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.RequestNoteEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.SubmitNoteEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.CollectEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.NoteEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.OnlyFlagBEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.TextViewContainImgWrapper;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Fragment for one shared-stem group; its layout comes from getContentView and its views are
 * filled in initData.
 */
public class DoExercise_SameQuestionFragment extends BaseFragment {
    private TextView mType;
    private TextView mTitle;
    private LinearLayout mOptionContainer;
    private LinearLayout mConfigContainer;
    private TestQuestionEntity.PayloadBean mDataBean;
    private TextView mNote;
    String userId;
    /**
     * Shared by all sub-questions of the group, so a single wrong pick marks the whole group as
     * wrong.
     */
    boolean isError = false;
    WebView wv_table_title;

    /**
     * Correct-option views of every sub-question, each tagged with its ExamOptionsBean so a click
     * can find the ones sharing its parentLocation.
     */
    private ArrayList<View> mRightViews = new ArrayList<>();
    /**
     * Read from the arguments; it selects which activity callback runs on completion and the note
     * type sent by submitNote.
     */
    private boolean isEasyError = false;
    /**
     * Holds the note loaded from the server or last saved here, and pre-fills the note dialog.
     */
    String noteContent;
    /**
     * Needed only by requestNoteData; when it is empty no note is requested.
     */
    String courseTypeId;

    @Override
    public void initContentView(View viewContent) {
        // The layout's own answer and explanation areas stay hidden, because each sub-question
        // block inflated in initData carries its own.
        viewContent.findViewById(R.id.ll_explan).setVisibility(View.GONE);
        viewContent.findViewById(R.id.ll_answer).setVisibility(View.GONE);
        viewContent.findViewById(R.id.tv_explan).setVisibility(View.GONE);

        mType = viewContent.findViewById(R.id.tv_type);
        mTitle = viewContent.findViewById(R.id.tv_title);
        mNote = viewContent.findViewById(R.id.tv_note);
        mOptionContainer = viewContent.findViewById(R.id.ll_option);
        mConfigContainer = viewContent.findViewById(R.id.ll_config);

        wv_table_title = viewContent.findViewById(R.id.wv_table_title);
        WebSettings webSettings = wv_table_title.getSettings();
        // Lays table HTML out in one column the width of the view.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    @Override
    public void initData() {
        courseTypeId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");

        // The arguments must carry this bean; without it the first use of mDataBean below throws.
        mDataBean = (TestQuestionEntity.PayloadBean) getArguments().getSerializable("BUNDLE_EXAM_ENTITY");
        isEasyError = getArguments().getBoolean("BUNDLE_EXTRA_EXAM_ISEASYERROR");
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");

        mType.setText("公用题干");
        // Stems containing an HTML table go to the WebView and hide the plain title row; all other
        // stems go through the text wrapper, which also places images.
        if (mDataBean.examStem.contains("<table")) {
            wv_table_title.setVisibility(View.VISIBLE);
            viewContent.findViewById(R.id.rl_q_title).setVisibility(View.GONE);

            // Inline badge repeating the shared-stem label, since the plain title row holding
            // mType is hidden in this branch.
            String des = "<span style='background-color:#6FD2CF; border-radius:5px; padding:4px'><font color=white>公用题干</font> </span>&nbsp&nbsp&nbsp&nbsp";

            String htmlData = "<div style='font-size:14px'>" + des + mDataBean.examStem + "</div>";
            // With a null MIME type the WebView treats the data as text/html.
            wv_table_title.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
        } else {
            // Fifteen leading spaces indent the first line of the stem, and <br/> tags are removed
            // before parsing.
            String title = "               " + mDataBean.examStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(title)
                    .into(mTitle, 200, 100);
        }


        // Counts unfinished sub-questions by subtracting each true entry; for isDones [true, true,
        // false] size ends at 1, so the config bar stays hidden, and only [true, true, true]
        // reaches 0 and shows it.
        int size = mDataBean.isDones.size();
        if (size != 0) {
            for (int h = 0; h < mDataBean.isDones.size(); h++) {
                if (mDataBean.isDones.get(h)) {
                    size--;
                }
            }
            if (size == 0) {
                mConfigContainer.setVisibility(View.VISIBLE);
            } else {
                mConfigContainer.setVisibility(View.GONE);
            }
        } else {
            mConfigContainer.setVisibility(View.GONE);
        }

        // Padding runs after the count above, so a group whose lists start empty keeps the config
        // bar hidden; from here on both lists have one slot per sub-question, which the get(i)
        // calls below rely on.
        if (mDataBean.isDones.size() == 0) {
            for (int k = 0; k < mDataBean.groupExamInfo.size(); k++) {
                mDataBean.isDones.add(false);
            }
        }

        if (mDataBean.yourOption.size() == 0) {
            for (int k = 0; k < mDataBean.groupExamInfo.size(); k++) {
                // -1 marks a sub-question with no choice; it never equals an option index j, so no
                // option is drawn as a wrong pick.
                mDataBean.yourOption.add(-1);
            }
        }


        for (int i = 0; i < mDataBean.groupExamInfo.size(); i++) {
            TestQuestionEntity.PayloadBean.GroupExamInfoBean groupExamInfoBean = mDataBean.groupExamInfo.get(i);

            // Added at index i so the blocks follow the order of groupExamInfo.
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_question_result, null);
            mOptionContainer.addView(view, i);
            TextView tv_small_title = view.findViewById(R.id.tv_small_title);

            String smallTitle = groupExamInfoBean.childExamStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf()
                    .from(getActivity())
                    .parseStringIntoText(smallTitle)
                    .into(tv_small_title, 200, 100);
            LinearLayout ll_answer = view.findViewById(R.id.ll_answer);
            TextView tv_right = view.findViewById(R.id.tv_right_answer);
            // The correct-answer marker and <br/> tags are stripped before display.
            tv_right.setText(groupExamInfoBean.examAnswer.replace("【正确答案】", "").replace("<br/>", ""));
            WebView wv_table_explan = view.findViewById(R.id.wv_table_explan);
            WebSettings webSetting = wv_table_explan.getSettings();
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            TextView tv_explan = view.findViewById(R.id.tv_explan);
            // Explanations with a table are rendered as HTML in the WebView; others drop their
            // marker and <br/> tags and go through the text wrapper.
            if (groupExamInfoBean.examExplan.contains("<table")) {
                wv_table_explan.setVisibility(View.VISIBLE);
                tv_explan.setVisibility(View.GONE);
                String htmlData = "<div style='font-size:14px'>" + groupExamInfoBean.examExplan + "</div>";
                wv_table_explan.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
            } else {
                String explanContent = groupExamInfoBean.examExplan.replace("【答案解析】", "").replace("<br/>", "");
                TextViewContainImgWrapper.instanceOf()
                        .from(getActivity())
                        .parseStringIntoText(explanContent)
                        .into(tv_explan, 200, 100);
            }


            // Sub-questions already answered open with their answer and explanation visible.
            if (mDataBean.isDones.get(i)) {
                ll_answer.setVisibility(View.VISIBLE);
            } else {
                ll_answer.setVisibility(View.GONE);
            }


            LinearLayout ll_small_option = view.findViewById(R.id.ll_small_option);


            L.Li(groupExamInfoBean.examOptions.size() + "========");
            for (int j = 0; j < groupExamInfoBean.examOptions.size(); j++) {
                TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = groupExamInfoBean.examOptions.get(j);
                // The sub-question and option indices stored on the bean let the click handler
                // recover both positions from the view's tag alone.
                examOptionsBean.parentLocation = i;
                examOptionsBean.location = j;
                // Inflated against mOptionContainer only for layout parameters; the view is
                // attached to ll_small_option further down.
                View view_option = LayoutInflater.from(mContext).inflate(R.layout.layout_option, mOptionContainer, false);
                TextView tv_option_flag = view_option.findViewById(R.id.tv_option_flag);
                TextView tv_content = view_option.findViewById(R.id.tv_content);


                // Letters come from the index: j = 0 gives 65, 'A'; j = 2 gives 67, 'C'.
                tv_option_flag.setText(String.valueOf((char) (j + 65)));
                // Removes a leading letter and 、 prefix matching this position, so for j = 1
                // "B、xx" becomes "xx"; text with another prefix is left as is.
                String optionContent = examOptionsBean.option.replaceFirst("^" + (char) (j + 65) + "、", "");
                TextViewContainImgWrapper.instanceOf()
                        .from(getActivity())
                        .parseStringIntoText(optionContent)
                        .into(tv_content, 100, 100);

                if (examOptionsBean.answer) {
                    mRightViews.add(view_option);
                }


                // The tag carries the bean to the click handler and to the correct-answer scan
                // over mRightViews.
                view_option.setTag(examOptionsBean);

                // Answered sub-questions are rebuilt disabled, with the correct option marked
                // right and, if different, the chosen option marked wrong.
                if (mDataBean.isDones.get(i)) {
                    view_option.setEnabled(false);
                    if (examOptionsBean.answer) {
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else {
                        if (mDataBean.yourOption.get(i) == j) {
                            tv_option_flag.setText("");
                            tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                            tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                        }
                    }
                } else {
                    view_option.setEnabled(true);
                }

                // A disabled view does not deliver clicks, so this handler only runs for
                // sub-questions not yet answered.
                view_option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_answer.setVisibility(View.VISIBLE);
                        TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) v.getTag();
                        if (!examOptionsBean.answer) {
                            isError = true;
                        }
                        // Records the answer in the shared bean before the recount below, which
                        // reads isDones.
                        mDataBean.isDones.set(examOptionsBean.parentLocation, true);
                        mDataBean.yourOption.set(examOptionsBean.parentLocation, examOptionsBean.location);
                        if (examOptionsBean.answer) {
                            tv_option_flag.setText("");
                            tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                            tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                        } else {
                            tv_option_flag.setText("");
                            tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                            tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                            // mRightViews holds the correct-option views of every sub-question;
                            // only those of this sub-question are marked.
                            for (View rightView : mRightViews) {
                                if (((TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) rightView.getTag()).parentLocation == examOptionsBean.parentLocation) {
                                    //显示正确选项
                                    ((TextView) rightView.findViewById(R.id.tv_option_flag)).setText("");
                                    rightView.findViewById(R.id.tv_option_flag).setBackgroundResource(R.drawable.icon_do_result_right);
                                    ((TextView) rightView.findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.txt_do_right));
                                }
                            }
                        }


                        // Same countdown as in initData, now including this answer: size reaches 0
                        // only when every sub-question is done.
                        int size = mDataBean.isDones.size();
                        for (int h = 0; h < mDataBean.isDones.size(); h++) {
                            if (mDataBean.isDones.get(h)) {
                                size--;
                            }
                        }

                        if (size == 0) {
                            mConfigContainer.setVisibility(View.VISIBLE);
                            // Marks the whole group finished on the bean.
                            mDataBean.isDone = true;
                            // In easy-error mode the activity receives whether the group was answered right.
                            // Otherwise it only learns that this examId is finished.
                            if (isEasyError) {
                                if (getActivity() instanceof DoExercise_TestModelActivity) {
                                    ((DoExercise_TestModelActivity) getActivity()).submintDoEasyErrorData(mDataBean.examId, !isError);
                                }
                            } else {
                                if (getActivity() instanceof DoExercise_TestModelActivity) {
                                    ((DoExercise_TestModelActivity) getActivity()).submitDoOver(mDataBean.examId);
                                }
                            }

                            // The error question is saved only for a logged-in user, a wrong group
                            // and normal mode; in easy-error mode the activity callback above
                            // carries the result.
                            if (!TextUtils.isEmpty(userId) && isError && !isEasyError) {
                                submitDoError();
                            }

                            // isRight is set only when no sub-question in the group was answered
                            // wrongly.
                            if (!isError) {
                                mDataBean.isRight = true;
                            }

                        } else {
                            mConfigContainer.setVisibility(View.GONE);
                        }
                        // Disables every option of this sub-question, the clicked one included, so
                        // it cannot be answered a second time.
                        for (int i = 0; i < ll_small_option.getChildCount(); i++) {
                            ll_small_option.getChildAt(i).setEnabled(false);
                        }
                    }
                });
                // Added at index j, keeping the options in A, B, C order.
                ll_small_option.addView(view_option, j);


            }


        }

        // Runs after all views exist, since the response writes into mNote.
        requestNoteData();

    }

    private void requestNoteData() {
        // The placeholder shows until a non-empty note arrives.
        mNote.setText("暂无笔记");

        // The request is sent only when question id, user id and course id are all present;
        // otherwise the placeholder stays.
        if (mDataBean != null && !TextUtils.isEmpty(mDataBean.examId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(courseTypeId)) {
            ArrayList<RequestNoteEntity> params = new ArrayList<>();
            params.add(new RequestNoteEntity(mDataBean.examId, userId, courseTypeId));
            HttpEntity entity = new HttpEntity<>("EqExamMgr", "GetStuSingleExamNote", params);
            HttpRequest.request(entity, new OnRequestListener() {
                @Override
                public void onSuc(String result) {
                    NoteEntity entity = GsonWrapper.instanceOf().parseJson(result, NoteEntity.class);
                    // A note is shown only for status 0 with a non-empty payload whose first entry
                    // has note text.
                    if (entity != null && entity.status == 0 && entity.payload.size() != 0) {
                        if (entity.payload.get(0) != null && !TextUtils.isEmpty(entity.payload.get(0).note)) {
                            noteContent = entity.payload.get(0).note;
                            mNote.setText(noteContent);
                        }

                    }

                }

                @Override
                public void onError(String e) {
                    // Failures are only logged; the placeholder text remains.
                    L.Li(e + "====error");
                }
            });
        }
    }


    @Override
    public void initListener() {
        // Both rows route to this fragment's onClick below.
        viewContent.findViewById(R.id.ll_submit_error).setOnClickListener(this);
        viewContent.findViewById(R.id.ll_add_note).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_submit_error:
                // Opens the error-report screen for this group's examId.
                SubmitErrorActivity.toThis(mContext, mDataBean.examId);
                break;
            case R.id.ll_add_note:
                showAddNoteDialog();
                break;
        }
    }

    private void showAddNoteDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_note, null);
        // The false flag keeps the custom view from being wrapped in a scroll view.
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(view, false)
                .show();

        final EditText et_content = view.findViewById(R.id.et_content);

        // Pre-fills the editor with the note loaded from the server or last saved, if any.
        if (!TextUtils.isEmpty(noteContent)) {
            et_content.setText(noteContent);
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
                // This local shadows the field; trimming means a note of only spaces is rejected
                // like an empty one.
                String noteContent = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(noteContent)) {
                    ToastUtil.ToastShort(mContext, "您的笔记为空，请填写您的笔记。");
                } else {
                    // The note is shown before the server confirms it. On failure only a toast is
                    // shown, and the displayed text stays.
                    // Kept in the field, so the next dialog opens with this note.
                    DoExercise_SameQuestionFragment.this.noteContent = noteContent;
                    mNote.setText(noteContent);
                    submitNote(noteContent);
                    dialog.dismiss();
                }

            }
        });


    }

    private void submitNote(String noteContent) {
        int type;
        // Note type sent with the note: 2 in easy-error mode, 1 otherwise.
        if (isEasyError) {
            type = 2;
        } else {
            type = 1;
        }
        ArrayList<SubmitNoteEntity> params = new ArrayList<>();
        params.add(new SubmitNoteEntity(mDataBean.examId, userId, noteContent, type));

        HttpEntity entity = new HttpEntity<>("EqExamMgr", "SaveStuNoteExam", params);

        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {

                OnlyFlagBEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyFlagBEntity.class);
                // A missing or unparseable response, or any non-zero status, shows the failure
                // toast.
                if (entity == null || entity.status != 0) {
                    ToastUtil.ToastShort(mContext, "您的笔记上传错误，请您稍后再试");
                }
            }

            @Override
            public void onError(String e) {
                L.Li(e + "====error");
                ToastUtil.ToastShort(mContext, "您的笔记上传错误，请您稍后再试");
            }
        });


    }


    /**
     * Saves this group as an error question for the user; the outcome is only logged and nothing
     * on screen changes.
     */
    private void submitDoError() {

        ArrayList<IDAndUserIdEntity> params = new ArrayList<>();
        params.add(new IDAndUserIdEntity(mDataBean.examId, userId));

        HttpEntity entity = new HttpEntity<>("EqExamMgr", "SaveStudErrorExam", params);

        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                CollectEntity entity = GsonWrapper.instanceOf().parseJson(result, CollectEntity.class);
                // Success needs a parsed response with status 0; anything else is logged as
                // failure.
                if (entity != null && entity.status == 0) {
                    L.Li("加入错题成功");
                } else {
                    L.Li("加入错题失败");
                }
            }

            @Override
            public void onError(String e) {
                L.Li("加入错题失败");
            }
        });
    }


    @Override
    public int getContentView() {
        // Layout inflated for this fragment, holding the view ids that initContentView and
        // initListener look up.
        return R.layout.frag_do_exercise;
    }
}
