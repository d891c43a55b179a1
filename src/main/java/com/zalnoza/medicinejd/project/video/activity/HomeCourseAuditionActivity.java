/*
 * Builds a trial-course screen from four server calls. On start it loads a banner list and, in
 * parallel, a chain of three requests: the audition classes for the stored course type, then the
 * first chapter of the first class, then that chapter's audition sections. The chain's last step
 * either fills this screen's labels (initial load) or opens the playback screen with the chapter
 * and its sections (class row tapped). The callbacks store the class, chapter and section ids in
 * fields, and the exam and replay actions read those ids back. The exam request keeps its
 * questions, and onStop posts them on EventBus.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.questionbank.activity.DoExercise_TestModelActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.IDAndUserIdEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.CourseResChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioUnitEntity;
import com.zalnoza.medicinejd.project.video.entity.request.CourseChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.request.ImageBannerEntity;
import com.zalnoza.medicinejd.project.video.entity.request.OnlyIdEntity;
import com.zalnoza.medicinejd.project.video.entity.result.AuditionClassEntity;
import com.zalnoza.medicinejd.project.video.entity.result.CenterBanner;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页--试听课程
 */

public class HomeCourseAuditionActivity extends BaseActivity {

    /**
     * Request code for the course type picker. onActivityResult acts only when this code and
     * result code 1213 both match.
     */
    public static final int INTENT_REQUEST_COURSETYPE_REQUESTCODE = 1212;
    /**
     * Result code the picker must return for its course id and name to be taken.
     */
    public static final int INTENT_RESULT_COURSETYPE_RESULTCODE = 1213;
    TextView mTVRight;
    Banner mBanner;
    String mClassId;
    String mYear;
    LinearLayout mLLClassAudition;
    TextView mTVAuditionName;
    TextView mTVTeacher;
    String mClassName;
    String mChapterName;
    String mChapterId;
    String mCourseTypeId;
    String mCourseTypeName;
    String mSectionId;
    LinearLayout mLLDoExam;
    TextView mTVExamName;
    /**
     * Questions from the last exam request that returned a non-empty list. Until then it is null,
     * and onStop posts nothing.
     */
    List<TestQuestionEntity.PayloadBean> mDatas;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        ((TextView) findViewById(R.id.tv_title)).setText("试听课程");
        mTVRight = findViewById(R.id.tv_right);
        mTVRight.setVisibility(View.VISIBLE);
        mTVRight.setText("分类");

        mBanner = findViewById(R.id.banner);
        mLLClassAudition = findViewById(R.id.ll_class_audition);
        mTVAuditionName = findViewById(R.id.tv_audition_name);
        mTVTeacher = findViewById(R.id.tv_teacher);

        mLLDoExam = findViewById(R.id.ll_doexam);
        mTVExamName = findViewById(R.id.tv_audition_doexam);
    }

    /**
     * The banner and class requests are independent. The course type name is read here, before the
     * chain runs, because the last step of the chain appends it to both labels.
     */
    @Override
    protected void initData() {
        //获取轮播图
        requestAuditionBannerData();
        //请求试听课程
        mCourseTypeId = SPUtils.getInstance("timingedu").getString("SP_COURSE_ID");
        mCourseTypeName = SPUtils.getInstance("timingedu").getString("SP_COURSE_NAME");
        // If preferences hold no course id, the empty value is sent as is, and a failed or empty
        // reply closes the screen.
        requestAuditionClassData();
    }

    //请求试听课程
    private void requestAuditionClassData() {

        L.Li(mCourseTypeId + "=====================专业id===================");
        //拼接Params
        ArrayList<OnlyIdEntity> params = new ArrayList<OnlyIdEntity>();
        params.add(new OnlyIdEntity(mCourseTypeId));
        //拼接HttpEntity
        HttpEntity entity = new HttpEntity("CmCourseMgr", "GetAuditionCourse", params);

        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result);
                AuditionClassEntity entity = GsonWrapper.instanceOf().parseJson(result, AuditionClassEntity.class);
                // A failed parse, a non-zero status or an empty class list closes this screen.
                // When several classes are returned, only the year, id and name of the first are
                // kept.
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    finish();
                    ToastUtil.ToastShort(mContext, "请求试听班级错误");
                    return;
                }

                //获得classid
                mYear = entity.payload.get(0).year + "";
                mClassId = entity.payload.get(0).id;
                mClassName = entity.payload.get(0).name;

                // Page 1 with a page size of 1 asks for a single chapter. Passing true makes the
                // section step fill this screen's labels instead of opening playback.
                requestAuditionChapterData(1, 1, true);


            }

            @Override
            public void onError(String e) {
                // Only logged. No dialog was opened on this path, so there is nothing to close.
                L.Li(e + "网络请求错误");
            }
        });
    }

    //请求试听章节
    private void requestAuditionChapterData(int page, int pageCount, boolean isSelfData) {
        //拼接Params
        ArrayList<CourseChapterEntity> params = new ArrayList<CourseChapterEntity>();
        // Depends on mClassId from the class request. Tapping the class row before that reply
        // arrives passes a null id.
        params.add(new CourseChapterEntity(mClassId, page, pageCount));
        //拼接HttpEntity
        HttpEntity entity = new HttpEntity("CmChapterSectionMgr", "GetChapterOfCourse", params);
        // The dialog opened here is closed in this callback on failure, and by the section request
        // in every other case.
        startMyDialog();

        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                VedioChapterEntity entity = GsonWrapper.instanceOf().parseJson(result, VedioChapterEntity.class);
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext, "请求数据失败");
                    return;
                }

                //传输的数据
                CourseResChapterEntity transferEntity = new CourseResChapterEntity();
                //设置第一项为展开状态
                entity.payload.get(0).isExpand = true;
                // The first chapter is flagged as expanded before it is copied, so the playback
                // screen receives it opened.
                transferEntity.mOutterDatas.addAll(entity.payload);
                //获得章的名字
                mChapterName = entity.payload.get(0).name;

                // The chapter id is kept for the exam screen, which is opened with both the
                // chapter and section ids.
                mChapterId = entity.payload.get(0).id;

                //========获得第一章第一节的信息并播放=============================
                requestUnitFirstData(transferEntity, isSelfData);
            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                ToastUtil.ToastShort(mContext, "请求数据失败");
            }
        });

    }

    //请求第一章第一节的信息并播放
    private void requestUnitFirstData(final CourseResChapterEntity transferEntity, final boolean isSelfData) {
        //======请求节数据========================================
        //拼接Params
        ArrayList<CourseChapterEntity> params = new ArrayList<CourseChapterEntity>();
        //第一章的id
        params.add(new CourseChapterEntity(transferEntity.mOutterDatas.get(0).id, 1, 1000));
        //拼接HttpEntity
        HttpEntity entity = new HttpEntity("CmChapterSectionMgr", "GetAuditionSectionByChapterId", params);
        // Requests the sections of the first chapter only, with a page size of 1000, so one page
        // holds all of them.
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                // Closes the dialog from the chapter request on every reply. The second close in
                // the failure branch repeats it.
                stopMyDialog();
                VedioUnitEntity entity = GsonWrapper.instanceOf().parseJson(result, VedioUnitEntity.class);
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext, "请求数据失败");
                    return;
                }

                // False comes from tapping the class row. The first section is marked to
                // auto-play, and the section list is stored under the first chapter's id in the
                // transfer entity. That entity is the intent extra for the playback screen.
                if (!isSelfData) {
                    //第一个设置为自动播放
                    entity.payload.get(0).isPlay = true;
                    transferEntity.mDatasStore.put(transferEntity.mOutterDatas.get(0).id, entity.payload);
                    //跳转到播放页
                    Intent intent = new Intent(mContext, OnLinePlayAuditionVedioActivity.class);
                    intent.putExtra("INTENT_EXTRA_CHAPTER_SECTION", transferEntity);
                    startActivity(intent);

                } else {
                    // Only the first section is used. Its id is what the exam request sends.
                    VedioUnitEntity.PayloadBean bean = entity.payload.get(0);
                    //章节的ID  章-节
                    mSectionId = bean.id;
                    //更新界面
                    //讲师名字
                    if (!TextUtils.isEmpty(bean.teacher)) {
                        // An empty teacher name leaves the label as it was.
                        mTVTeacher.setText("讲师：" + bean.teacher);
                    }
                    //章-节名字
                    if (!TextUtils.isEmpty(mChapterName) && !TextUtils.isEmpty(bean.name)) {
                        // Both labels get the same text. For example, chapter "Ch1", section
                        // "Intro" and course type "Nursing" give "Ch1-Intro(Nursing)". The text is
                        // set only when both the chapter and section names are non-empty.
                        mTVAuditionName.setText(mChapterName + "-" + bean.name + "(" + mCourseTypeName + ")");
                        mTVExamName.setText(mChapterName + "-" + bean.name + "(" + mCourseTypeName + ")");
                    }

                }

            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                ToastUtil.ToastShort(mContext, "请求数据失败");
            }
        });
    }


    //请求试听banner
    private void requestAuditionBannerData() {
        //拼接Params
        ArrayList<ImageBannerEntity> params = new ArrayList<ImageBannerEntity>();
        //"试听课程"id
        params.add(new ImageBannerEntity("6CB405DA-9651-40CD-9571-2632B8753C98"));
        //拼接HttpEntity
        HttpEntity entity = new HttpEntity("AdvertMgr", "GetAdvert", params);

        // Runs alone. Its failures never touch the class chain, only the banner.
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                CenterBanner bannerBean = GsonWrapper.instanceOf().parseJson(result, CenterBanner.class);
                // A null parse result, a non-zero status (logged below) or an empty list leave the
                // banner unset.
                if (bannerBean == null) {
                    return;
                }
                if (bannerBean.status == 0) {
                    if (bannerBean.payload == null || bannerBean.payload.size() == 0) {
                        return;
                    }

                    if (mBanner != null) {
                        mBanner.setImages(bannerBean.payload)         //设置图片集合
                                .isAutoPlay(true)                     //设置自动切换
                                .setImageLoader(new ImageLoader() {
                                    @Override
                                    public void displayImage(Context context, Object path, ImageView imageView) {
                                        // FIT_XY stretches each image to fill the banner cell,
                                        // ignoring its aspect ratio.
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                        // Each path handed to the loader is one of the payload
                                        // beans set above, so the cast holds. The same placeholder
                                        // shows while loading and on error.
                                        String url = ((CenterBanner.PayloadBean) path).picAddress;
                                        Glide.with(mContext)
                                                .load(url)
                                                .placeholder(R.drawable.icon_placeholder_img)
                                                .error(R.drawable.icon_placeholder_img)
                                                .into(imageView);
                                    }
                                })
                                .start();
                    }

                } else {
                    L.Li(bannerBean.status + "=============center banner===");
                }

            }

            @Override
            public void onError(String e) {
                // Only a toast and a log, and the rest of the screen still works.
                ToastUtil.ToastShort(mContext, "网络链接失败");
                L.Li("=============center banner===");
            }
        });
    }

    @Override
    protected void initListener() {
        // All four views share this activity as listener, and onClick dispatches on the view id.
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVRight.setOnClickListener(this);
        mLLClassAudition.setOnClickListener(this);
        mLLDoExam.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_class_audition:
                //点击试听的班级章与节条目
                requestAuditionChapterData(1, 1000, false);
                break;
            case R.id.ll_doexam:
                //参加考试
                requestAuditionExamData();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(mContext, SelectPostActivity.class);
                // Passes 3 as the caller marker and the current course id to the picker.
                intent.putExtra("INTENT_EXTRA_FROMWHERE", 3);
                intent.putExtra("INTENT_EXTRA_COURSE_ID", mCourseTypeId);
                startActivityForResult(intent, INTENT_REQUEST_COURSETYPE_REQUESTCODE);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_home_auditioncourse;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result intent gives null data and is ignored.
        if (data == null) {
            return;
        }
        if (requestCode == INTENT_REQUEST_COURSETYPE_REQUESTCODE && resultCode == INTENT_RESULT_COURSETYPE_RESULTCODE) {
            // The new name is what the labels show after the chain reruns.
            mCourseTypeId = data.getStringExtra("INTENT_EXTRA_COURSE_ID");
            mCourseTypeName = data.getStringExtra("INTENT_EXTRA_COURSE_NAME");
            //根据专业id重新请求试听课程的班级章与节
            requestAuditionClassData();
        }
    }

    //EventBus发送数据
    @Override
    protected void onStop() {
        super.onStop();
        // Posted on every stop while questions are held. Opening the exercise screen stops this
        // one, so the exercise screen can receive the list just loaded.
        if (mDatas != null) {
            EventBus.getDefault().post(mDatas);
        }
    }

    //参加试听课程考试
    private void requestAuditionExamData() {
        //拼接Params
        ArrayList<IDAndUserIdEntity> params = new ArrayList<IDAndUserIdEntity>();
        // The user id comes from the "timingedu_user" preferences, and the course type from
        // "timingedu".
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        params.add(new IDAndUserIdEntity(mSectionId, userId));
        //拼接HttpEntity
        HttpEntity entity = new HttpEntity("EqExamMgr", "GetSectionExam", params);

        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result);
                stopMyDialog();
                TestQuestionEntity entity = GsonWrapper.instanceOf().parseJson(result, TestQuestionEntity.class);
                // On failure mDatas keeps any earlier question list, which onStop will keep
                // posting.
                if (entity == null || entity.status != 0 || entity.payload.size() == 0) {
                    ToastUtil.ToastShort(mContext, "加载失败");
                    return;
                }

                // Stored before navigating, because the onStop caused by the navigation is what
                // posts it.
                mDatas = entity.payload;
                DoExercise_TestModelActivity.toThis(mContext, mChapterId, mSectionId);


            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                L.Li(e);
                ToastUtil.ToastShort(mContext, "加载失败");
            }
        });
    }


}
