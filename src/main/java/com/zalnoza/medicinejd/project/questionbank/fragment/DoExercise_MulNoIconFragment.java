/*
 * Shows one multiple-choice question and lets the user pick several options, reveal the graded
 * answer, report an error and keep a personal note. initData reads the question from the fragment
 * arguments and ids from shared preferences, and fills the views that initContentView looked up.
 * Stem and explanation containing "<table" go to WebViews; other text goes through
 * TextViewContainImgWrapper. Option clicks toggle indices in groupExamInfoBean.yourOptions. The
 * show-answer button compares those indices with the options flagged as answers, tells the hosting
 * activity, posts wrong answers to the server and recolours the rows. Notes are fetched and saved
 * through HttpRequest calls to the "EqExamMgr" service.
 */
package com.zalnoza.medicinejd.project.questionbank.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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

public class DoExercise_MulNoIconFragment extends BaseFragment {
    TextView mType;
    TextView mTitle;
    TextView mRightAnswer;
    TextView mExplan;
    TextView mNote;
    LinearLayout mOptionContainer;
    LinearLayout mConfigContainer;
    Button mShowRightAnswer;

    /**
     * Question read from the "BUNDLE_EXAM_ENTITY" argument; its examId keys every server request
     * and activity callback here.
     */
    TestQuestionEntity.PayloadBean mDataBean;
    /**
     * First entry of mDataBean.groupExamInfo. It carries options, answer, explanation and the
     * per-question state (isDone, isRight, yourOptions) that this fragment reads and writes.
     */
    TestQuestionEntity.PayloadBean.GroupExamInfoBean groupExamInfoBean;

    ArrayList<View> mRightAnswerViews = new ArrayList<>();

    String userId;
    /**
     * Chooses which activity callback runs after grading, whether wrong answers are posted, and
     * the note type sent (2 when true, 1 otherwise).
     */
    boolean isEasyError = false;

    /**
     * Last known note text, set from the server reply or from the dialog, and used to prefill the
     * note dialog.
     */
    String noteContent;
    String courseTypeId;


    @Override
    public int getContentView() {
        return R.layout.frag_do_exercise;
    }

    @Override
    public void initContentView(View viewContent) {
        mType = viewContent.findViewById(R.id.tv_type);
        mTitle = viewContent.findViewById(R.id.tv_title);
        mRightAnswer = viewContent.findViewById(R.id.tv_right_answer);
        // The answer text is made visible here, but its surrounding config container is hidden
        // below until the question is answered.
        mRightAnswer.setVisibility(View.VISIBLE);
        mExplan = viewContent.findViewById(R.id.tv_explan);
        mNote = viewContent.findViewById(R.id.tv_note);
        mOptionContainer = viewContent.findViewById(R.id.ll_option);
        mConfigContainer = viewContent.findViewById(R.id.ll_config);
        // Holds answer, explanation and note actions; initData shows it for questions already
        // done, and the show-answer click shows it for the rest.
        mConfigContainer.setVisibility(View.GONE);
        mShowRightAnswer = viewContent.findViewById(R.id.btn_show_right_answer);
        mShowRightAnswer.setVisibility(View.VISIBLE);

        wv_table_title = viewContent.findViewById(R.id.wv_table_title);
        wv_table_explan = viewContent.findViewById(R.id.wv_table_explan);

        // SINGLE_COLUMN layout makes the WebViews fit table HTML to the view width instead of the
        // page width.
        WebSettings webSettings = wv_table_title.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        WebSettings webSetting = wv_table_explan.getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void initData() {
        // An empty course id stops requestNoteData from sending its request, leaving the
        // placeholder note.
        courseTypeId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        // Needs the question argument; a missing one leaves mDataBean null and the next line
        // throws.
        mDataBean = (TestQuestionEntity.PayloadBean) getArguments().getSerializable("BUNDLE_EXAM_ENTITY");
        // groupExamInfo must hold at least one entry, otherwise get(0) throws.
        groupExamInfoBean = mDataBean.groupExamInfo.get(0);
        isEasyError = getArguments().getBoolean("BUNDLE_EXTRA_EXAM_ISEASYERROR");

        userId= SPUtils.getInstance("timingedu_user").getString("SP_USERID");

        mType.setText("多选题");
        // Table markup cannot be shown by the text wrapper, so such stems go to a WebView and the
        // plain title row is hidden.
        if (mDataBean.examStem.contains("<table")) {
            wv_table_title.setVisibility(View.VISIBLE);
            viewContent.findViewById(R.id.rl_q_title).setVisibility(View.GONE);
            // With the title row hidden, the "多选题" type label is drawn as a coloured badge inside
            // the HTML instead.
            String des = "<span style='background-color:#6FD2CF; border-radius:5px; padding:4px'><font color=white>" + "多选题" + "</font> </span>&nbsp&nbsp&nbsp&nbsp";
            String htmlData = "<div style='font-size:14px'>" + des + mDataBean.examStem + "</div>";
            // A null mime type makes the WebView treat the data as text/html; no base URL is
            // given, so only absolute resource links in the stem can load.
            wv_table_title.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);
        } else {
            // Plain stems drop their <br/> tags and are padded with leading spaces before going to
            // the image-aware text wrapper.
            String title = "               " + mDataBean.examStem.replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf().from(getActivity()).parseStringIntoText(
                    title).into(mTitle, 200, 100);


        }


        // Same rule as the stem: explanations with tables go to their own WebView and the text
        // view is hidden.
        if (groupExamInfoBean.examExplan.contains("<table")) {
            mExplan.setVisibility(View.GONE);
            wv_table_explan.setVisibility(View.VISIBLE);
            String htmlData = "<div style='font-size:14px'>" + groupExamInfoBean.examExplan + "</div>";
            wv_table_explan.loadDataWithBaseURL(null, htmlData, null, "UTF-8", null);


        } else {
            // The "【答案解析】" label and <br/> tags are removed so only the explanation body is shown.
            String explanContent = groupExamInfoBean.examExplan.replace("【答案解析】", "").replace("<br/>", "");
            TextViewContainImgWrapper.instanceOf().from(getActivity()).parseStringIntoText(
                    explanContent).into(mExplan, 200, 100);


        }

        // The correct answer text is set in advance with its "【正确答案】" label removed; it is seen
        // only once the config container is visible.
        mRightAnswer.setText(groupExamInfoBean.examAnswer.replace("【正确答案】", "").replace("<br/>", ""));

        // isDone means the question was answered before, so the button is hidden and the results
        // are shown right away.
        if (groupExamInfoBean.isDone) {
            mShowRightAnswer.setVisibility(View.GONE);
            mConfigContainer.setVisibility(View.VISIBLE);
        } else {
            mShowRightAnswer.setVisibility(View.VISIBLE);
        }

        // Builds one row per option. Each option's location is set to its index, and later code
        // uses that index both in yourOptions and as the row's child position.
        for (int i = 0; i < groupExamInfoBean.examOptions.size(); i++) {
            final TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = groupExamInfoBean.examOptions.get(i);
            examOptionsBean.location = i;
            View view_option = LayoutInflater.from(mContext).inflate(R.layout.layout_option, mOptionContainer, false);
            final TextView tv_option_flag = view_option.findViewById(R.id.tv_option_flag);
            final TextView tv_content = view_option.findViewById(R.id.tv_content);
            // The letter comes from the index: 0 gives 'A' (65), 1 gives 'B', 3 gives 'D'.
            tv_option_flag.setText(String.valueOf((char) (i + 65)));

            // Strips the leading "X、" prefix that matches this position, e.g. "B、text" at i = 1
            // becomes "text".
            String optionContent = examOptionsBean.option.replaceFirst("^" + (char) (i + 65) + "、", "");
            TextViewContainImgWrapper.instanceOf().from(getActivity()).parseStringIntoText(
                    optionContent).into(tv_content, 100, 100);

            // The option bean is kept as the row's tag so the click listener and the grading loop
            // can read it back from the view.
            view_option.setTag(examOptionsBean);

            if (examOptionsBean.answer) {
                mRightAnswerViews.add(view_option);
            }

            // Restores an answered question: every correct option gets the right icon and colour,
            // chosen wrong options get the error icon, and unchosen wrong options keep their
            // default look.
            if (groupExamInfoBean.isDone) {
                // A disabled view does not fire its click listener, so answered rows cannot be
                // toggled even though a listener is still attached below.
                view_option.setEnabled(false);
                if (examOptionsBean.answer) {
                    tv_option_flag.setText("");
                    tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_right);
                    tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                } else {
                    if (groupExamInfoBean.yourOptions.contains(i)) {
                        tv_option_flag.setText("");
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_error);
                        tv_content.setTextColor(getResources().getColor(R.color.do_option_error));
                    }
                }
            } else {
                view_option.setEnabled(true);
            }

            // Each tap toggles the option in yourOptions. Because an index is added only when
            // absent, the list never holds duplicates, which grading depends on.
            view_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) v.getTag();
                    // yourOptions holds Integer values, so contains compares the boxed location by
                    // value.
                    if (!groupExamInfoBean.yourOptions.contains(examOptionsBean.location)) {
                        groupExamInfoBean.yourOptions.add(examOptionsBean.location);
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_mul);
                        tv_option_flag.setTextColor(getResources().getColor(R.color.white));
                        tv_content.setTextColor(getResources().getColor(R.color.txt_do_right));
                    } else {
                        // remove by value, not by index
                        groupExamInfoBean.yourOptions.remove(Integer.valueOf(examOptionsBean.location));
                        tv_option_flag.setBackgroundResource(R.drawable.icon_do_result_normal);
                        tv_option_flag.setTextColor(getResources().getColor(R.color.Three3));
                        // Puts the letter back on deselect so the flag always shows it when the
                        // row is not selected.
                        tv_option_flag.setText(String.valueOf((char) (examOptionsBean.location + 65)));
                        tv_content.setTextColor(getResources().getColor(R.color.Three3));
                    }
                }
            });

            // Inserting at index i keeps child position equal to option location, which the
            // grading loop relies on when it checks yourOptions.contains(i).
            mOptionContainer.addView(view_option, i);
        }

        // Runs after the views are filled, so a fetched note replaces the placeholder.
        requestNoteData();
    }


    /**
     * Shows the "暂无笔记" placeholder first, then asks the server for this user's note on the
     * question. The request is sent only when exam id, user id and course id are all non-empty;
     * otherwise the placeholder stays.
     */
    private void requestNoteData() {
        mNote.setText("暂无笔记");
        if (mDataBean != null && !TextUtils.isEmpty(mDataBean.examId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(courseTypeId)) {
            ArrayList<RequestNoteEntity> params = new ArrayList<>();
            params.add(new RequestNoteEntity(mDataBean.examId, userId, courseTypeId));

            HttpEntity entity = new HttpEntity<>("EqExamMgr", "GetStuSingleExamNote", params);

            HttpRequest.request(entity, new OnRequestListener() {
                @Override
                public void onSuc(String result) {
                    NoteEntity entity = GsonWrapper.instanceOf().parseJson(result, NoteEntity.class);
                    // The note replaces the placeholder only for status 0 with a non-empty first
                    // payload note; any other reply leaves the placeholder.
                    if (entity != null && entity.status == 0 && entity.payload.size() != 0 && entity.payload.get(0) != null && !TextUtils.isEmpty(entity.payload.get(0).note)) {
                        noteContent = entity.payload.get(0).note;
                        mNote.setText(noteContent);

                    }

                }

                @Override
                public void onError(String e) {
                    // Fetch failures are only logged; the user still sees the placeholder.
                    L.Li(e + "====error");
                }
            });
        }
    }

    @Override
    public void initListener() {
        // The fragment is the shared listener for these three views; onClick below dispatches by
        // view id.
        viewContent.findViewById(R.id.ll_add_note).setOnClickListener(this);
        viewContent.findViewById(R.id.ll_submit_error).setOnClickListener(this);
        mShowRightAnswer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Grading starts from true and fails if the counts differ or any correct location was
            // not chosen. With answers A and C the right locations are [0, 2]: choosing [0, 2] is
            // right, [0] fails the size check, and [0, 1] passes the size check but misses 2.
            // Since yourOptions has no duplicates, equal size plus containment means the two sets
            // match.
            case R.id.btn_show_right_answer:
                mShowRightAnswer.setVisibility(View.GONE);
                groupExamInfoBean.isDone = true;
                mConfigContainer.setVisibility(View.VISIBLE);
                boolean isRight = true;
                groupExamInfoBean.isRight = true;

                ArrayList<Integer> rightLocations = new ArrayList<>();
                for (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean bean : groupExamInfoBean.examOptions) {
                    if (bean.answer) {
                        rightLocations.add(bean.location);
                    }
                }
                if (rightLocations.size() != groupExamInfoBean.yourOptions.size()) {
                    isRight = false;
                    groupExamInfoBean.isRight = false;
                }

                for (Integer i : rightLocations) {
                    if (!groupExamInfoBean.yourOptions.contains(i)) {
                        isRight = false;
                        groupExamInfoBean.isRight = false;
                    }
                }
                // Wrong answers go to the server's error list only outside easy-error mode and
                // only when a user id is known.
                if (!isRight && !isEasyError && !TextUtils.isEmpty(userId)) {
                    submitDoError();
                }
                // The result reaches the host only when it is a DoExercise_TestModelActivity:
                // easy-error mode sends the exam id with the result, the normal mode sends only
                // the exam id.
                if (isEasyError) {
                    if (getActivity() instanceof DoExercise_TestModelActivity) {
                            ((DoExercise_TestModelActivity) getActivity()).submintDoEasyErrorData(mDataBean.examId, isRight);
                    }
                } else {
                    if (getActivity() instanceof DoExercise_TestModelActivity) {
                        ((DoExercise_TestModelActivity) getActivity()).submitDoOver(mDataBean.examId);
                    }
                }

                // Locks every row and marks results: a chosen wrong option gets the error icon,
                // every correct option gets the right icon whether chosen or not, and unchosen
                // wrong options are left as they are.
                for (int i = 0; i < mOptionContainer.getChildCount(); i++) {
                    final TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean examOptionsBean = (TestQuestionEntity.PayloadBean.GroupExamInfoBean.ExamOptionsBean) mOptionContainer.getChildAt(i).getTag();
                    mOptionContainer.getChildAt(i).setEnabled(false);
                    if (groupExamInfoBean.yourOptions.contains(i) && !examOptionsBean.answer) {
                        ((TextView) mOptionContainer.getChildAt(i).findViewById(R.id.tv_option_flag)).setText("");
                        ((TextView) mOptionContainer.getChildAt(i).findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_error);
                        ((TextView) mOptionContainer.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.do_option_error));
                    } else {

                        if (examOptionsBean.answer) {
                            ((TextView) mOptionContainer.getChildAt(i).findViewById(R.id.tv_option_flag)).setText("");
                            ((TextView) mOptionContainer.getChildAt(i).findViewById(R.id.tv_option_flag)).setBackgroundResource(R.drawable.icon_do_result_right);
                            ((TextView) mOptionContainer.getChildAt(i).findViewById(R.id.tv_content)).setTextColor(getResources().getColor(R.color.txt_do_right));

                        }
                    }
                }
                break;

            case R.id.ll_submit_error:
                // Opens the error-report screen for this exam id.
                SubmitErrorActivity.toThis(mContext, mDataBean.examId);
                break;

            case R.id.ll_add_note:
                showAddNoteDialog();
                break;
        }
    }

    /**
     * Shows a stem containing a table; assigned in initContentView and loaded in initData.
     */
    WebView wv_table_title;

    /**
     * Shows an explanation containing a table, in place of the mExplan text view.
     */
    WebView wv_table_explan;

    /**
     * Opens a dialog to edit the note, prefilled with the last known note. Submit rejects blank
     * text with a toast; otherwise it stores and shows the note, uploads it and closes the dialog.
     */
    private void showAddNoteDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_note, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext).customView(view, false).show();
        final EditText et_content = view.findViewById(R.id.et_content);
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
                // This local shadows the field, which is why the field is set through the
                // qualified outer-class reference.
                String noteContent = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(noteContent)) {
                    ToastUtil.ToastShort(mContext, "您的笔记为空，请填写您的笔记。");
                } else {
                    // The note text is updated before the server replies. A failed upload only
                    // shows a toast and does not revert the text.
                    // Kept in the field, so the next dialog opens with this note.
                    DoExercise_MulNoIconFragment.this.noteContent = noteContent;
                    mNote.setText(noteContent);
                    submitNote(noteContent);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves the note for this exam and user. The type field is 2 in easy-error mode and 1
     * otherwise.
     */
    private void submitNote(String noteContent) {
        int type;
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
                // A reply that cannot be parsed or has a non-zero status gets the same error toast
                // as a network failure.
                if (entity == null || entity.status != 0)
                    ToastUtil.ToastShort(mContext, "您的笔记上传错误，请您稍后再试");
            }

            @Override
            public void onError(String e) {
                L.Li(e + "====error");
                ToastUtil.ToastShort(mContext, "您的笔记上传错误，请您稍后再试");
            }
        });
    }

    /**
     * Adds this exam to the user's wrong-answer list on the server. Success and failure are only
     * logged, and the question's state is not changed by the result.
     */
    private void submitDoError() {
        ArrayList<IDAndUserIdEntity> params = new ArrayList<>();
        params.add(new IDAndUserIdEntity(mDataBean.examId, userId));

        HttpEntity entity = new HttpEntity<>("EqExamMgr", "SaveStudErrorExam", params);

        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                CollectEntity entity = GsonWrapper.instanceOf().parseJson(result, CollectEntity.class);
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


}
