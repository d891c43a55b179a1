/*
 * Question-bank tab that shows the chosen course and opens the practice, exam, save, note, error
 * and ranking screens. initData seeds the bank's course from the general course when none is
 * stored yet. onResume redraws the label, so a course picked in SelectPostActivity shows on
 * return. Every tile is gated by isLogin, which on failure both opens the login screen and shows a
 * toast.
 */
package com.zalnoza.medicinejd.project;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.personcenter.activity.LoginActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.ChooseUnitRVActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.EasyErrorActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.ExamPaperListActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.QuestionBankActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.RankingListActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.Save_Note_ErrorChapterActivity;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.ToastUtil;

public class QuestionBankFragment extends BaseFragment
{
    /**
     * Set in initContentView and rewritten on each resume; initListener looks the same view up
     * again by id instead of using this field.
     */
    TextView mTVSelectCoursetype;
    @Override
    public void initContentView(View viewContent)
    {
        mTVSelectCoursetype = viewContent.findViewById(R.id.select_coursetype);
    }

    @Override
    public void initData() {
        // Fills the bank's course only when none is stored, so a course already picked for the
        // bank is never overwritten. Both the id and the name are copied from SP_COURSE_ID and
        // SP_COURSE_NAME in the "timingedu" store. If those are empty too, the copied values are
        // whatever getString returns for them.
        String courseTypeId = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSEID");
        if (TextUtils.isEmpty(courseTypeId)){
            SPUtils.getInstance("timingedu").put("SP_QUESTIONBANK_COURSEID", SPUtils.getInstance("timingedu").getString("SP_COURSE_ID"));
            SPUtils.getInstance("timingedu").put("SP_QUESTIONBANK_COURSENAME", SPUtils.getInstance("timingedu").getString("SP_COURSE_NAME"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setCourseTypeUI();
    }

    /**
     * An empty name shows the no-course text; otherwise the name is embedded in the switch-course
     * prompt.
     */
    private void setCourseTypeUI(){
        String courseName = SPUtils.getInstance("timingedu").getString("SP_QUESTIONBANK_COURSENAME");
        if (TextUtils.isEmpty(courseName))
        {
            mTVSelectCoursetype.setText("未选择专业");
        }
        else{
            mTVSelectCoursetype.setText("当前专业"+courseName+"，切换专业   >");
        }
    }

    @Override
    protected void initListener()
    {
        // Listeners are attached through fresh lookups on viewContent, so every id here must exist
        // in frag_questionbank.
        viewContent.findViewById(R.id.select_coursetype).setOnClickListener(this);
        viewContent.findViewById(R.id.chapter_section_test).setOnClickListener(this);
        viewContent.findViewById(R.id.random_exam).setOnClickListener(this);
        viewContent.findViewById(R.id.exam_center).setOnClickListener(this);
        viewContent.findViewById(R.id.easy_error).setOnClickListener(this);
        viewContent.findViewById(R.id.save).setOnClickListener(this);
        viewContent.findViewById(R.id.note).setOnClickListener(this);
        viewContent.findViewById(R.id.error).setOnClickListener(this);
        viewContent.findViewById(R.id.ranking).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.select_coursetype:
                if (isLogin())
                    SelectPostActivity.toThis(mContext, 2);
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;

            case R.id.chapter_section_test:
                if (isLogin())
                    startActivity(new Intent(mContext, ChooseUnitRVActivity.class));
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;

            case R.id.random_exam:
                if(isLogin())
                    ExamPaperListActivity.toThis(mContext,-1);
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;

            case R.id.exam_center:
                if (isLogin())
                    startActivity(new Intent(mContext, QuestionBankActivity.class));
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;

            // The error, save and note tiles all open Save_Note_ErrorChapterActivity and differ
            // only in the int passed to toThis: 2, 0 and 1.
            case R.id.error:
                if (isLogin())
                    Save_Note_ErrorChapterActivity.toThis(mContext, 2);
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;

            case R.id.save:
                if (isLogin())
                    Save_Note_ErrorChapterActivity.toThis(mContext, 0);
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;

            case R.id.easy_error:
                if (isLogin())
                    startActivity(new Intent(mContext, EasyErrorActivity.class));
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;

            case R.id.note:
                if (isLogin())
                    Save_Note_ErrorChapterActivity.toThis(mContext, 1);
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;
            case R.id.ranking:
                if (isLogin())
                    startActivity(new Intent(mContext, RankingListActivity.class));
                else
                    ToastUtil.ToastShort(mContext,"您还未登录，请先登录");
                break;
        }
    }


    @Override
    public int getContentView() {
        return R.layout.frag_questionbank;
    }

    /**
     * Reads SP_USERID from the "timingedu_user" store, not "timingedu". When the id is empty it
     * starts LoginActivity before returning false, so a gated tap both opens the login screen and,
     * back in onClick, shows the toast.
     */
    private boolean isLogin(){
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        if (TextUtils.isEmpty(userId))
        {
            startActivity(new Intent(mContext, LoginActivity.class));
            return false;
        }else {
            return true;
        }
    }
}
