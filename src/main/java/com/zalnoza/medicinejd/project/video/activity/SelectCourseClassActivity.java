/*
 * Lists the classes of the selected course type page by page, and lets the user switch course
 * type, open a class, or see purchases reflected in the list. The course type id and name start
 * from the "timingedu" preferences and are replaced by the result of SelectPostActivity. Every
 * load goes through requestData with the stored user id and the page counter. parseData either
 * replaces mDatas (first page) or appends to it (load more), depending on the list's load-more
 * state. The activity stays registered with EventBus from initView until onDestroy, so purchase
 * events from PayDetailAcitity can flag items that are already bought.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.common.activity.SelectPostActivity;
import com.zalnoza.medicinejd.project.video.adapter.SelectCourseClassAdapter;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusBuySucEntity;
import com.zalnoza.medicinejd.project.video.entity.request.VedioClassEntity;
import com.zalnoza.medicinejd.project.video.entity.result.VedioEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.Static;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectCourseClassActivity extends BaseActivity{

    PullLoadMoreRecyclerView mRVContent;

    SelectCourseClassAdapter mAdapter;

    /**
     * Backs the adapter; parseData clears and refills it for a first page and appends to it for
     * later pages.
     */
    ArrayList<VedioEntity.PayloadBean> mDatas = new ArrayList<>();

    /**
     * One-based page to request. onLoadMore advances it before the request, and requestData steps
     * it back if that load fails. It is reset to 1 when retrying or when the course type changes.
     */
    int page = 1;

    String mCourseTypeId;

    /**
     * Request code used when choosing a course type in SelectPostActivity; onActivityResult
     * reloads only when this code is paired with result code 1213.
     */
    public static final int INTENT_REQUEST_COURSETYPE_REQUESTCODE = 1212;
    public static final int INTENT_RESULT_COURSETYPE_RESULTCODE = 1213;

    TextView mTVTitle;

    TextView mTVRight;

    String mCourseTypeName;

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        StatusBarUtil.setStatusBarBgDrawable(this,R.drawable.shape_bg_statusbar_main_color);
        mTVRight = findViewById(R.id.tv_right);
        mTVRight.setVisibility(View.VISIBLE);
        mTVRight.setText("分类");

        mTVTitle = findViewById(R.id.tv_title);
        mTVTitle.setText("选课中心");

        mRVContent = findViewById(R.id.rv_content);
        mRVContent.setLinearLayout();
        // Pull-to-refresh is off, so further pages come only through onLoadMore.
        mRVContent.setPullRefreshEnable(false);
        mRVContent.setIsLoadMore(false);
        mRVContent.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        mRVContent.setAdapter(mAdapter = new SelectCourseClassAdapter(mContext, mDatas));
        mCourseTypeName = SPUtils.getInstance("timingedu").getString("SP_COURSE_NAME");
        mAdapter.setCourseTypeName(mCourseTypeName);
    }

    @Override
    protected void initData() {
        String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        // Read once from preferences here; a course type chosen later in onActivityResult updates
        // only this field.
        mCourseTypeId = SPUtils.getInstance("timingedu").getString("SP_COURSE_ID");
        L.Li(mCourseTypeId);
        requestData(userId,page,Static.StaticInteger.PAGECOUNT);

    }

    /**
     * The page parameter shadows the field: it is the page being requested, while
     * SelectCourseClassActivity.this.page is the counter that gets rolled back on failure.
     */
    private void requestData(String userId, final int page, int pagecount) {
        ArrayList<VedioClassEntity> pams = new ArrayList<>();
        pams.add(new VedioClassEntity(mCourseTypeId,page,pagecount,userId));
        HttpEntity httpEntity = new HttpEntity("CmClassMgr", "GetClassesOfCourseTypeRe", pams);
        startMyDialog();
        HttpRequest.request(httpEntity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                hideNetError();
                stopMyDialog();
                VedioEntity vedioEntity = GsonWrapper.instanceOf().parseJson(result, VedioEntity.class);
                if(vedioEntity != null && vedioEntity.status == 0){
                    parseData(vedioEntity);
                }else{
                    // An unreadable or non-zero-status reply during load more rolls the counter
                    // back, the same as a network error does.
                    if(mRVContent.isLoadMore()){
                        if(page > 1) SelectCourseClassActivity.this.page--;
                    }
                    mRVContent.setPullLoadMoreCompleted();
                    showNotData();
                }
            }

            @Override
            public void onError(String e) {
                stopMyDialog();

                // For example, if page 3 fails the field drops back to 2, so the next onLoadMore
                // asks for page 3 again; the first page is never decremented.
                if(mRVContent.isLoadMore()) {
                    if (page > 1) SelectCourseClassActivity.this.page--;
                }
                mRVContent.setFooterViewText("加载失败");
                mRVContent.setPullLoadMoreCompleted();
                // Items already on screen stay visible after a failed load; the error view appears
                // only when nothing has been loaded.
                if(mDatas.size() == 0){
                    showNetError();
                }
            }
        });

    }

    private void parseData(VedioEntity entity) {
        // An empty extra page ends paging with a footer and leaves the list untouched, so no
        // adapter notification is needed.
        if(mRVContent.isLoadMore()){
            if(entity.payload.size() == 0){
                mRVContent.setFooterViewText("没有更多数据");
                mRVContent.setPullLoadMoreCompleted();
                return;
            }
        }else{
            if(mDatas == null){
                mDatas = new ArrayList<>();
            }else{
                mDatas.clear();
            }
            if(entity.payload.size() == 0){
                // Notifying before showNotData makes the list drop the items of the previous
                // course type.
                mAdapter.notifyDataSetChanged();
                showNotData();
                return;
            }
        }
        mDatas.addAll(entity.payload);
        mAdapter.notifyDataSetChanged();
        mRVContent.setPullLoadMoreCompleted();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVRight.setOnClickListener(this);
        mRVContent.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request; requestData undoes this step if the page fails.
                page++;
                mRVContent.setFooterViewText("加载中");
                String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
                requestData(userId,page,Static.StaticInteger.PAGECOUNT);
            }
        });

        mAdapter.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, CourseClassDetailActivity.class);
                // Passes the clicked bean and the current course type name to the detail screen.
                intent.putExtra("INTENT_EXTRA_CLASS_INFO",mDatas.get(position));
                intent.putExtra("INTENT_EXTRA_COURSE_NAME",mCourseTypeName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.tv_right:
                 intent = new Intent(mContext, SelectPostActivity.class);
                 // The from-where value 3 and the current course id go to SelectPostActivity; the
                 // choice comes back through onActivityResult.
                 intent.putExtra("INTENT_EXTRA_FROMWHERE",3);
                 intent.putExtra("INTENT_EXTRA_COURSE_ID",mCourseTypeId);
                 startActivityForResult(intent,SelectCourseClassActivity.INTENT_REQUEST_COURSETYPE_REQUESTCODE);
                break;
            case R.id.rl_net_error:
                // Retrying after a network error starts again from the first page.
                page = 1;
                String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
                requestData(userId,page,Static.StaticInteger.PAGECOUNT);
                break;

            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBuySucEntity entity) {
        // Delivered on the main thread, so the adapter can be notified directly. Example: if the
        // event carries ids 12 and 15 and the list holds ids 12 and 13, only item 12 is flagged.
        // Pages not yet loaded are not affected.
        for(VedioEntity.PayloadBean bean : mDatas){
            if(entity.ids.contains(bean.id))
            bean.isAlreadyBuy = true;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no result intent comes back, the current course type and list are kept.
        if(data == null) return;
        if(requestCode == INTENT_REQUEST_COURSETYPE_REQUESTCODE && resultCode == INTENT_RESULT_COURSETYPE_RESULTCODE){
            // Changing the course type restarts paging and reloads page 1 with the new id; the new
            // id and name are kept only in fields.
            page = 1;
            mCourseTypeId = data.getStringExtra("INTENT_EXTRA_COURSE_ID");
            mCourseTypeName = data.getStringExtra("INTENT_EXTRA_COURSE_NAME");
            if(mAdapter != null){
                mAdapter.setCourseTypeName(mCourseTypeName);
            }
            String userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
            requestData(userId,page,Static.StaticInteger.PAGECOUNT);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_select_courseclass;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so purchase events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
