/*
 * Shows one single-choice exam question taken from the fragment's arguments and lets the user
 * answer it once. The stem and explanation are drawn as HTML in a WebView when they contain a
 * table, and as text with images otherwise. One row is built per option; the first tap marks the
 * choice right or wrong, shows the answer panel, reports to the host activity and, for wrong
 * answers outside easy-error mode, saves the question to the error list. initData needs the views
 * found in initContentView, so that must run first. The note is fetched after the options are
 * built; the note dialog and the fetch share one field that holds the current text.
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
 * Renders a single question page; the shared state between the option listeners, the note fetch
 * and the note dialog lives in the fields below.
 */
public class DoExercise_NoIconFragment extends BaseFragment {

    /**
     * Question payload read from the arguments; only the first entry of its groupExamInfo list is
     * used, through groupExamInfoBean.
     */
    TestQuestionEntity.PayloadBean mDataBean;
    TestQuestionEntity.PayloadBean.GroupExamInfoBean groupExamInfoBean;

    TextView mTitle;
    TextView mRightAnswer;
    TextView mExplan;
    TextView mNote;

    LinearLayout mOptionContainer;

    /**
     * Panel with the answer, explanation and note; hidden until the question is answered, either
     * earlier (isDone) or by a tap.
     */
    LinearLayout mConfigContainer;

    /**
     * Row of the option whose answer flag is true; if several are flagged, the last one built
     * wins. A wrong tap uses it to mark the correct row.
     */
    View mRightAnswerView;

    WebView wv_table_title;
    WebView wv_table_explan;

    /***
     * 是否为简单错题模式
     ***/
    boolean isEasyError = false;

    /**
     * Latest known note text, set by the server fetch and by the dialog, and used to prefill the
     * dialog.
     */
    String noteContent;
    String userId;
    String courseTypeId;

    @Override
    public void initContentView(View viewContent) {
        TextView mType = viewContent.findViewById(R.id.tv_type);
        mType.setText("单选题");
        mTitle = viewContent.findViewById(R.id.tv_title);
        mRightAnswer = viewContent.findViewById(R.id.tv_right_answer);
        mExplan = viewContent.findViewById(R.id.tv_explan);
        mNote = viewContent.findViewById(R.id.tv_note);
        mOptionContainer = viewContent.findViewById(R.id.ll_option);
        mConfigContainer = viewContent.findViewById(R.id.ll_config);
        // Starts hidden; initData shows it again when the question is already done.
        mConfigContainer.setVisibility(View.GONE);

        wv_table_title = viewContent.findViewById(R.id.wv_table_title);
        wv_table_explan = viewContent.findViewById(R.id.wv_table_explan);
        // SINGLE_COLUMN makes the WebView lay its content out in one column the width of the view,
        // so table HTML is not shown wider than the screen.
        WebSettings webSettings = wv_table_title.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        WebSettings webSetting = wv_table_explan.getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void initData() {
        // An empty course id makes requestNoteData stop before any request.
        courseTypeId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        // No null check: a missing argument or an empty groupExamInfo list on the next line
        // throws.
        mDataBean = (TestQuestionEntity.PayloadBean) getArguments().getSerializable("BUNDLE_EXAM_ENTITY");

        groupExamInfoBean = mDataBean.groupExamInfo.get(0);
        isEasyError = getArguments().getBoolean("BUNDLE_EXTRA_EXAM_ISEASYERROR");

        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");

        // A stem that contains a table goes to the WebView and the text title block is hidden. The
        // type badge is therefore rebuilt as a styled span at the front of the HTML.
        if (mDataBean.examStem.contains("<table")) {
            wv_table_title.setVisibility(View.VISIBLE);
            viewContent.findViewById(R.id.rl_q_title).setVisibility(View.GONE);
            String des = "<span style='background-color:#6FD2CF; border-radius:5px; padding:4px'><font color=white>单选题</font> </span>&nbsp&nbsp&nbsp&nbsp";
            String htmlData = "<div style='font-size:14px'>" + des + mDataBean.examStem + "</div>";
            // With a null mime type, loadDataWithBaseURL treats the data as text/html.
            wv_table_title.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
        } else {
            // The run of spaces pads the start of the title, and every <br/> tag is removed so the
            // stem reads as one block of text.
            String title = "               " + mDataBean.examStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf()
                                     .from(getActivity())
                                     .parseStringIntoText(title)
                                     .into(mTitle, 200, 100);
        }

        // Strips the label and line breaks, so "【正确答案】B<br/>" becomes "B".
        String answer = groupExamInfoBean.examAnswer.replace("【正确答案】", "")
                                                    .replace("<br/>", "");
        mRightAnswer.setText(answer);
        mRightAnswer.setVisibility(View.VISIBLE);

        // Same table test as the stem: table explanations go to the WebView, and the text view is
        // hidden.
        if (groupExamInfoBean.examExplan.contains("<table")) {
            mExplan.setVisibility(View.GONE);
            wv_table_explan.setVisibility(View.VISIBLE);
            String htmlData = "<div style='font-size:14px'>" + groupExamInfoBean.examExplan + "</div>";
            wv_table_explan.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
        } else {
            String explan = groupExamInfoBean.examExplan.replace("【答案解析】", "")
                                                        .replace("<br/>", "");
            mExplan.setText(explan);
        }

        // A question answered earlier shows its panel at once, without waiting for a tap.
        if (groupExamInfoBean.isDone) {
            mConfigContainer.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < groupExamInfoBean.examOptions.size(); i++) {
            final TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = groupExamInfoBean.examOptions.get(
                    i);
            // Saves the row index on the bean so the click handler can store it as yourOption.
            examOptionsBean.location = i;
            View view_option = LayoutInflater.from(mContext)
                                             .inflate(R.layout.layout_option, mOptionContainer, false);

            final TextView tv_option_flag = view_option.findViewById(R.id.tv_option_flag);
            final TextView tv_content = view_option.findViewById(R.id.tv_content);
            // Letters come from the index: i = 0 gives 'A' (65) and i = 2 gives 'C' (67).
            tv_option_flag.setText(String.valueOf((char) (i + 65)));
            // Removes a leading letter-and-comma prefix only when it matches this row's letter.
            // For example, "B、text" at i = 1 becomes "text", but the same string at i = 0 is left
            // unchanged.
            final String optionContent = examOptionsBean.option.replaceFirst("^" + (char) (i + 65) + "、", "");

            TextViewContainImgWrapper.instanceOf()
                                     .from(getActivity())
                                     .parseStringIntoText(optionContent)
                                     .into(tv_content, 100, 100);

            // The tag carries the bean to the shared click handler, which reads it back from the
            // tapped view.
            view_option.setTag(examOptionsBean);
            if (examOptionsBean.answer) {
                mRightAnswerView = view_option;
            }
            // For a done question the row is disabled. Only the correct option and the recorded
            // wrong choice get icons; if yourOption is the correct index, the first branch handles
            // it.
            if (groupExamInfoBean.isDone) {
                view_option.setEnabled(false);
                if (examOptionsBean.answer) {
                    tv_option_flag.setText(
                            "");
                    tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                    tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                } else if (i == groupExamInfoBean.yourOption) {
                    tv_option_flag.setText(
                            "");
                    tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                    tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                }
            } else {
                // Enabled rows get a press selector as touch feedback.
                view_option.setEnabled(true);
                view_option.setClickable(true);
                view_option.setBackgroundResource(R.drawable.selector_press_status);
            }
            // The listener is attached even to done rows, but a disabled view does not perform
            // clicks, so it only fires on unanswered questions.
            view_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) v.getTag();

                    // Writes the same fields the isDone branch above reads, so the answer can be
                    // shown again in its done state.
                    groupExamInfoBean.isDone = true;
                    groupExamInfoBean.isRight = examOptionsBean.answer;
                    groupExamInfoBean.yourOption = examOptionsBean.location;
                    // 选项的设置
                    mConfigContainer.setVisibility(View.VISIBLE);

                    // In easy-error mode the host gets the correctness; otherwise it only gets the
                    // exam id as finished. Both calls are skipped if the host is another activity.
                    if (isEasyError) {
                        if (getActivity() instanceof DoExercise_TestModelActivity) {
                            ((DoExercise_TestModelActivity) getActivity()).submintDoEasyErrorData(mDataBean.examId,
                                                                                                  examOptionsBean.answer);
                        }
                    } else {
                        if (getActivity() instanceof DoExercise_TestModelActivity) {
                            ((DoExercise_TestModelActivity) getActivity()).submitDoOver(mDataBean.examId);
                        }
                    }

                    // Marks only the tapped row. A correct tap needs nothing more; a wrong tap
                    // also marks the correct row through mRightAnswerView.
                    if (examOptionsBean.answer) {
                        tv_option_flag.setText(
                                "");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else {
                        tv_option_flag.setText(
                                "");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                        tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                        // 错误正确答案显示
                        ((TextView) mRightAnswerView.findViewById(R.id.tv_option_flag)).setText(
                                "");
                        // mRightAnswerView stays null if no option is flagged as the answer.
                        mRightAnswerView.findViewById(R.id.tv_option_flag)
                                        .setBackgroundResource(R.drawable.icon_do_result_right);
                        ((TextView) mRightAnswerView.findViewById(R.id.tv_content)).setTextColor(getResources().getColor(
                                R.color.txt_do_right));

                        // 单选题 简单错题不做提示加入错题集
                        if (!TextUtils.isEmpty(userId) && !isEasyError) {
                            // Only sent for a logged-in user, because the request needs userId.
                            submitDoError();
                        }
                    }
                    // 不能在选择
                    for (int i = 0; i < mOptionContainer.getChildCount(); i++) {
                        // Disables every row, the tapped one included, so the question accepts one
                        // answer.
                        mOptionContainer.getChildAt(i)
                                        .setEnabled(false);
                    }
                }
            });
            // Adding at index i keeps the rows in option order.
            mOptionContainer.addView(view_option, i);
        }
        // 获取笔记
        requestNoteData();
    }

    /**
     * Sets the placeholder first, so every early return below and every rejected reply leaves
     * "暂无笔记" showing.
     */
    private void requestNoteData() {
        mNote.setText("暂无笔记");
        if (mDataBean == null) {
            //do nothing
            return;
        }

        if (TextUtils.isEmpty(mDataBean.examId)) {
            //do nothing
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            //do nothing
            return;
        }

        if (TextUtils.isEmpty(courseTypeId)) {
            //do nothing
            return;
        }

        ArrayList<RequestNoteEntity> params = new ArrayList<>();
        // The request takes a one-element list holding the exam, user and course ids.
        params.add(new RequestNoteEntity(mDataBean.examId, userId, courseTypeId));

        // Names the service and method; HttpRequest posts the params and calls back with the raw
        // response string.
        HttpEntity entity = new HttpEntity<>("EqExamMgr", "GetStuSingleExamNote", params);
        HttpRequest.request(entity, new OnRequestListener() {

            @Override
            public void onSuc(String result) {
                // A reply is only used if it parses, has status 0, a non-empty payload and a first
                // item with a non-empty note; anything else keeps the placeholder.
                NoteEntity entity = GsonWrapper.instanceOf()
                                                            .parseJson(
                                                                    result,
                                                                    NoteEntity.class);
                if (entity == null) {
                    //do nothing
                    return;
                }
                if (entity.status != 0) {
                    //do nothing
                    return;
                }
                if (entity.payload.size() == 0) {
                    //do nothing
                    return;
                }
                if (entity.payload.get(0) == null) {
                    return;
                }
                if (TextUtils.isEmpty(entity.payload.get(0).note)) {
                    return;
                }
                // Stored so the dialog opens prefilled with the server note.
                noteContent = entity.payload.get(0).note;
                mNote.setText(noteContent);
            }

            @Override
            public void onError(String e) {
                // Failures are only logged; the placeholder stays.
                L.Li(e + "====error");
            }
        });
    }

    /**
     * Posts the exam and user id to the error list and only logs the result; the user sees nothing
     * either way.
     */
    private void submitDoError() {
        ArrayList<IDAndUserIdEntity> params = new ArrayList<>();
        params.add(new IDAndUserIdEntity(mDataBean.examId, userId));

        HttpEntity entity = new HttpEntity<>("EqExamMgr", "SaveStudErrorExam", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                CollectEntity entity = GsonWrapper.instanceOf()
                                                                  .parseJson(
                                                                          result,
                                                                          CollectEntity.class);
                // Status 0 counts as success; a reply that fails to parse gives null and is logged
                // as a failure.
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
    public void initListener() {
        // The fragment is the click listener for both buttons, and onClick below dispatches by
        // view id.
        viewContent.findViewById(R.id.ll_add_note)
                   .setOnClickListener(this);
        viewContent.findViewById(R.id.ll_submit_error)
                   .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_submit_error:
                // Opens the error report screen for this exam id.
                SubmitErrorActivity.toThis(mContext, mDataBean.examId);
                break;
            case R.id.ll_add_note:
                showAddNoteDialog();
                break;
        }
    }

    private void showAddNoteDialog() {
        View view = LayoutInflater.from(mContext)
                                  .inflate(R.layout.dialog_add_note, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext).customView(view, false)
                                                                          .show();
        final EditText et_content = view.findViewById(R.id.et_content);
        // Prefills the editor with the current note, whether it came from the server or an earlier
        // dialog.
        if (!TextUtils.isEmpty(noteContent)) {
            et_content.setText(noteContent);
        }
        view.findViewById(R.id.btn_cancle)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        view.findViewById(R.id.btn_submit)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local variable shadows the field, which is why the field is assigned
                    // through the qualified this below.
                    String noteContent = et_content.getText()
                                                   .toString()
                                                   .trim();
                    // Because of the trim, input made only of whitespace counts as empty and is
                    // rejected with a toast.
                    if (TextUtils.isEmpty(noteContent)) {
                        ToastUtil.ToastShort(mContext, "您的笔记为空，请填写您的笔记。");
                    } else {
                        // The note shows at once, before the server replies. A failed upload only
                        // toasts and does not restore the old text.
                        // Kept in the field, so the next dialog opens with this note.
                        DoExercise_NoIconFragment.this.noteContent = noteContent;
                        mNote.setText(noteContent);
                        submitNote(noteContent);
                        dialog.dismiss();
                    }
                }
            });
    }

    private void submitNote(String noteContent) {
        // The type sent with the note depends only on the easy-error flag: 2 in easy-error mode, 1
        // otherwise.
        int type;
        if (isEasyError) {
            // 简单错题 类型为2
            type = 2;
        } else {
            type = 1;
        }
        ArrayList<SubmitNoteEntity> params = new ArrayList<>();
        // A null userId is sent as-is; this path has no login check, unlike the error-list submit.
        params.add(new SubmitNoteEntity(mDataBean.examId, userId, noteContent, type));

        HttpEntity entity = new HttpEntity<>("EqExamMgr", "SaveStuNoteExam", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                OnlyFlagBEntity entity = GsonWrapper.instanceOf()
                                                    .parseJson(
                                                            result, OnlyFlagBEntity.class);
                // An unparseable reply or a non-zero status both give the same toast as a network
                // error.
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

    @Override
    public int getContentView() {
        // Layout inflated by the base fragment; every view id looked up in this class must exist
        // in it.
        return R.layout.frag_do_exercise;
    }

}
