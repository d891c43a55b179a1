/*
 * Shows the details of one course class and offers an audition or a purchase. The class id comes
 * from whichever launch extra is present; GetClassInfoById fetches the details, and parseData
 * fills the views, while any failure closes the screen. An audition click chains two requests, the
 * class's audition chapters and then the sections of the first chapter, and packs them into a
 * CourseResChapterEntity for OnLinePlayAuditionVedioActivity. A buy click checks login and the
 * already-bought flags before opening PayDetailAcitity. A purchase-success event received over
 * EventBus sets those flags, so later clicks show the already-bought toast.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusBuySucEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.CourseResChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioUnitEntity;
import com.zalnoza.medicinejd.project.video.entity.request.ClassDetailEntity;
import com.zalnoza.medicinejd.project.video.entity.request.CourseChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.result.RecommendClassEntity;
import com.zalnoza.medicinejd.project.video.entity.result.VedioEntity;
import com.zalnoza.medicinejd.project.video.entity.result.VedioIntroEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  课程班次介绍
 *
 * Opened with one of two serializable extras. The class extra wins, and the recommended one is
 * used only when the class extra is null. At least one must be present, since both code paths
 * dereference it.
 */
public class CourseClassDetailActivity extends BaseActivity{

    /**
     * View references are filled in by initView and later written by initData and parseData.
     */
    ImageView mIVCover;

    TextView mTVName, mTVPrice, mTVTeacher, mTVBuyNum,
    mTVClassContent, mTVClassFeature,
    mTVFitPeople, mTVTimeLimit;

    LinearLayout mLLChapterSectionAudition;
    TextView mTVGoToBuy;

    /**
     * Read from the launch intent in initData; every id lookup below prefers mClassInfo and falls
     * back to mRecommendClassInfo.
     */
    VedioEntity.PayloadBean mClassInfo;
    RecommendClassEntity.PayloadBean mRecommendClassInfo;

    /**
     * Shown in parentheses after the class name once the details arrive.
     */
    String mCourseTypeName;

    @Override
    protected void initView() {
        // Registration comes first so purchase events are received for the activity's whole life;
        // onDestroy pairs it with unregister.
        EventBus.getDefault().register(this);

        StatusBarUtil.setStatusBarBgDrawable(CourseClassDetailActivity.this, R.drawable.shape_bg_statusbar_main_color);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("班次介绍");

        mIVCover = findViewById(R.id.iv_cover);
        mTVName = findViewById(R.id.tv_name);
        mTVPrice = findViewById(R.id.tv_price);
        mTVTeacher = findViewById(R.id.tv_teacher);
        mTVBuyNum = findViewById(R.id.tv_buy_num);
        mTVClassContent = findViewById(R.id.tv_class_content);
        mTVClassFeature = findViewById(R.id.tv_class_feature);
        mTVFitPeople = findViewById(R.id.tv_fit_peopel);
        mTVTimeLimit = findViewById(R.id.tv_time_limit);

        mLLChapterSectionAudition = findViewById(R.id.ll_class_audition);
        mTVGoToBuy = findViewById(R.id.tv_buy);
    }



    @Override
    protected void initData() {
        mRecommendClassInfo = (RecommendClassEntity.PayloadBean) getIntent().getSerializableExtra("INTENT_EXTRA_RECOMMED_CLASS_INFO");
        mClassInfo = (VedioEntity.PayloadBean) getIntent().getSerializableExtra("INTENT_EXTRA_CLASS_INFO");
        if (mClassInfo == null) {
            // The buyer count comes from the launch extra, not the fetched details: e.g. buyTimes
            // 12 shows "12人购买".
            mTVBuyNum.setText(mRecommendClassInfo.buyTimes + "人购买");
        }else {
            mTVBuyNum.setText(mClassInfo.buyTimes + "人购买");
        }
        mCourseTypeName = getIntent().getStringExtra("INTENT_EXTRA_COURSE_NAME");

        requestData();
    }

    /**
     * Picks the class id with the same mClassInfo-first rule and asks the server for that class's
     * full details.
     */
    private void requestData() {

        ArrayList<ClassDetailEntity> params = new ArrayList<>();
        if (mClassInfo == null) {
            params.add(new ClassDetailEntity(mRecommendClassInfo.id));
        }else {
            params.add(new ClassDetailEntity(mClassInfo.id));
        }

        HttpEntity<ClassDetailEntity> entity = new HttpEntity<>("CmClassMgr", "GetClassInfoById", params);

        // The dialog opens before the request, and both callbacks close it before acting on the
        // result.
        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result);

                stopMyDialog();

                VedioIntroEntity entity = GsonWrapper.instanceOf().parseJson(result, VedioIntroEntity.class);

                // A null parse, a non-zero status or an empty payload are all handled like a
                // network failure, and the screen closes because it has nothing to show.
                if(entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    ToastUtil.ToastShort(mContext, "网络请求失败，请检查网络");
                    finish();
                    return;
                }
                parseData(entity.payload.get(0));
            }

            @Override
            public void onError(String error) {
                stopMyDialog();

                ToastUtil.ToastShort(mContext, "网络请求失败，请检查网络");
                finish();
            }
        });
    }

    /**
     * Each text field falls back to "暂无" when the value is null or empty, since TextUtils.isEmpty
     * is true for both.
     */
    private void parseData(VedioIntroEntity.PayloadBean bean) {

        //封面
        Glide.with(mContext).load(bean.classPic)
                .placeholder(R.drawable.icon_placeholder_img)
                .error(R.drawable.icon_placeholder_img)
                .into(mIVCover);
        //名字
        if (TextUtils.isEmpty(bean.name)) {
            mTVName.setText("暂无");
        }else {
            // Example: name "A" with course type "B" shows "A  (B)", with two spaces before the
            // parenthesis.
            mTVName.setText(bean.name +"  (" + mCourseTypeName + ")");
        }
        //价格
        mTVPrice.setText(String.valueOf(bean.price));
        //老师
        if (TextUtils.isEmpty(bean.teacherName)) {
            mTVTeacher.setText("暂无");
        }else {
            mTVTeacher.setText(bean.teacherName);
        }
        //内容
        if (TextUtils.isEmpty(bean.classContent)) {
            mTVClassContent.setText("暂无");
        }else {
            mTVClassContent.setText(bean.classContent);
        }
        //特色
        if (TextUtils.isEmpty(bean.classSpecials)) {
            mTVClassFeature.setText("暂无");
        }else {
            mTVClassFeature.setText(bean.classSpecials);
        }
        //适合人群
        if (TextUtils.isEmpty(bean.classCrowd)) {
            mTVFitPeople.setText("暂无");
        }else {
            mTVFitPeople.setText(bean.classCrowd);
        }
        //有效期
        if (TextUtils.isEmpty(bean.classTerm)) {
            mTVTimeLimit.setText("暂无");
        }else {
            mTVTimeLimit.setText(bean.classTerm);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        mLLChapterSectionAudition.setOnClickListener(this);
        mTVGoToBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An audition is blocked when either source bean is flagged as bought; the flag can
            // come from the extra or from the purchase event.
            case R.id.ll_class_audition:
                //点击试听
                if (mClassInfo != null && mClassInfo.isAlreadyBuy) {
                    ToastUtil.ToastShort(mContext, "您已经购买，请在我的课程中观看");
                    return;
                }
                if (mRecommendClassInfo != null && mRecommendClassInfo.isAlreadyBuy) {
                    ToastUtil.ToastShort(mContext, "您已经购买，请在我的课程中观看");
                    return;
                }
                requestChapterData();
                break;
            case R.id.tv_buy:
                // Login is judged only by a non-empty user id stored in the "timingedu_user"
                // preferences.
                String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.ToastShort(mContext, "您还未登录，请先登录");
                    return;
                }
                if (mClassInfo != null && mClassInfo.isAlreadyBuy) {
                    ToastUtil.ToastShort(mContext, "您已经购买，请在我的课程中观看");
                    return;
                }
                if (mRecommendClassInfo != null && mRecommendClassInfo.isAlreadyBuy) {
                    ToastUtil.ToastShort(mContext, "您已经购买，请在我的课程中观看");
                    return;
                }
                //点击立即购买


                ArrayList<String> ids = new ArrayList<>();
                // The pay screen takes a list of ids; here it holds one class id, taken from the
                // class extra first.
                if (mClassInfo != null) {
                    ids.add(mClassInfo.id);
                }else if (mRecommendClassInfo != null){
                    ids.add(mRecommendClassInfo.id);
                }

                Intent intent = new Intent(mContext, PayDetailAcitity.class);
                intent.putStringArrayListExtra("INTENT_EXTRA_VEDIO_IDS", ids);
                startActivity(intent);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_courseclass_detail;
    }

    /**
     * Delivered on the main thread; it only flips the in-memory flags that onClick checks, and
     * leaves the views unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBuySucEntity entity) {
        //处理购买成功
        if (this.mRecommendClassInfo != null) {
            mRecommendClassInfo.isAlreadyBuy = true;
        }
        if (this.mClassInfo != null) {
            mClassInfo.isAlreadyBuy = true;
        }
    }

    /**************************试听章节***************************/

    private void requestChapterData() {

        // First step of the audition chain: fetches the audition chapters for this class, using
        // the same id rule as requestData.
        ArrayList<CourseChapterEntity> params = new ArrayList<>();
        if (mClassInfo == null) {
            params.add(new CourseChapterEntity(mRecommendClassInfo.id, 1, 1000));
        }else {
            params.add(new CourseChapterEntity(mClassInfo.id, 1, 1000));
        }

        HttpEntity<CourseChapterEntity> entity = new HttpEntity<>("CmChapterSectionMgr", "GetAuditionChapterByClassId", params);

        startMyDialog();
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li("章==" + result);
                VedioChapterEntity entity = GsonWrapper.instanceOf().parseJson(result, VedioChapterEntity.class);
                // On success the dialog stays open, because requestUnitFirstData closes it, so one
                // dialog covers both requests.
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext, "请求数据失败");
                    return;
                }
                CourseResChapterEntity transferEntity = new CourseResChapterEntity();
                // Only the first chapter is marked expanded; the others keep their default state.
                entity.payload.get(0).isExpand = true;
                transferEntity.mOutterDatas.addAll(entity.payload);

                requestUnitFirstData(transferEntity);
            }

            @Override
            public void onError(String error) {
                stopMyDialog();
                ToastUtil.ToastShort(mContext, "请求数据失败");
            }
        });
    }

    private void requestUnitFirstData(CourseResChapterEntity transferEntity) {

        ArrayList<CourseChapterEntity> params = new ArrayList<>();
        // Sections are fetched only for the first chapter; the other chapters go to the player
        // without sections.
        params.add(new CourseChapterEntity(transferEntity.mOutterDatas.get(0).id, 1, 1000));

        HttpEntity<CourseChapterEntity> entity = new HttpEntity<>("CmChapterSectionMgr", "GetAuditionSectionByChapterId", params);

        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li("节==" + result);
                stopMyDialog();

                VedioUnitEntity entity = GsonWrapper.instanceOf().parseJson(result, VedioUnitEntity.class);
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    stopMyDialog();
                    ToastUtil.ToastShort(mContext, "请求数据失败");
                    return;
                }
                // The first section is flagged to play, and the sections are stored under the
                // first chapter's id in mDatasStore, which is the only entry filled here.
                entity.payload.get(0).isPlay = true;
                transferEntity.mDatasStore.put(transferEntity.mOutterDatas.get(0).id, entity.payload);

                Intent onlineAuditionIntent = new Intent(mContext, OnLinePlayAuditionVedioActivity.class);
                onlineAuditionIntent.putExtra("INTENT_EXTRA_CHAPTER_SECTION", transferEntity);
                startActivity(onlineAuditionIntent);

            }

            @Override
            public void onError(String error) {
                stopMyDialog();
                ToastUtil.ToastShort(mContext, "请求数据失败");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in initView, so events stop reaching this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
