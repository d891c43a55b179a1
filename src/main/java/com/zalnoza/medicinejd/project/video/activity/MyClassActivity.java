/*
 * Shows the signed-in user's classes in a pull-to-refresh list with load-more paging. Without a
 * stored user id it shows an empty-state message and sends no request. Each request sends the user
 * id, account type, course type ids (filled only for account type 2), page and page size. A
 * refresh replaces the list, a load-more appends to it, and an empty or failed load-more rolls the
 * page back. A delayed handler message acts as a 30-second timeout, and tapping a row opens the
 * class catalog.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalnoza.entity.VedioDown;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.video.adapter.MyClassAdapter;
import com.zalnoza.medicinejd.project.video.entity.result.MyClassEntity;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.Static;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyClassActivity extends BaseActivity {

    ImageView iv_before;
    TextView tv_title;
    PullLoadMoreRecyclerView rv_content;
    MyClassAdapter mAdapter;
    String userId;
    /**
     * The adapter gets this same list. parseData clears and refills it rather than replacing it,
     * so the adapter keeps seeing the current rows.
     */
    ArrayList<MyClassEntity.PayloadBean> mDatas = new ArrayList<>();
    /**
     * The last page requested. Refresh and retry reset it to 1, load-more raises it before the
     * request, and a failed or empty load-more lowers it again.
     */
    int page = 1;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);

        iv_before = findViewById(R.id.iv_left);
        iv_before.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的课程");

        rv_content = findViewById(R.id.rv_content);
        rv_content.setLinearLayout();
        rv_content.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        rv_content.setAdapter(mAdapter = new MyClassAdapter(mContext, mDatas));
    }

    @Override
    protected void initData() {
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        // An empty user id goes straight to the no-purchase message, and no request is sent.
        if (TextUtils.isEmpty(userId)) {
            showNotData();
        } else {
            //网络请求
            requestData(page, Static.StaticInteger.PAGECOUNT);
        }
    }

    //网络请求
    private void requestData(final int page, int pageCount) {
        //账号类型
        int accountType = SPUtils.getInstance("timingedu_user").getInt("SP_ACCOUNTTYPE");
        ArrayList<String> courseTypeIds = new ArrayList<>();
        //账号类型为2时才用具体的课程专业来请求
        if (accountType == 2) {
            // A comma-separated string is split into ids, so "a,b" gives ["a","b"]. An empty
            // string is skipped and the list stays empty.
            String courseTypeIDStr = SPUtils.getInstance("timingedu_user").getString("SP_ACCOUN_COURSETYPEIDS");
            if (!TextUtils.isEmpty(courseTypeIDStr)) {
                courseTypeIds.addAll(Arrays.asList(courseTypeIDStr.split(",")));
            }
        }

        ArrayList<com.zalnoza.medicinejd.project.video.entity.request.MyClassEntity> params = new ArrayList<>();
        // Other account types still send the empty id list.
        params.add(new com.zalnoza.medicinejd.project.video.entity.request.MyClassEntity(userId, courseTypeIds,
                accountType, page, pageCount));

        //拼接HttpEntity
        HttpEntity entity = new HttpEntity("CmClassMgr", "GetClassByStuIdRe", params);

        startMyDialog();
        // A 30 s fallback. When it fires it only shows the network
        // error if no class has been loaded, and it closes the dialog.
        mHandler.sendEmptyMessageDelayed(1001, 30000);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                // Success cancels the timeout. onError does not, so after an error the timeout
                // still fires 30 s after the request.
                mHandler.removeMessages(1001);
                stopMyDialog();
                hideNetError();
                MyClassEntity entity = GsonWrapper.instanceOf().parseJson(result, MyClassEntity.class);
                if (entity == null || entity.status != 0 || entity.payload.size() == 0) {
                    // isLoadMore tells a failed refresh, which shows the empty state, from a
                    // failed load-more, which keeps the rows already shown.
                    if (!rv_content.isLoadMore()) {
                        showNotData();
                    } else {
                        // Rolls back the raise made in onLoadMore. For example, if page 3 comes
                        // back empty, page returns to 2 and the next pull asks for 3 again.
                        MyClassActivity.this.page--;
                        ToastUtil.ToastShort(mContext, "没有数据");
                    }
                } else {
                    parseData(entity.payload);
                }
                // Called after both branches so the refresh or load-more indicator always stops.
                rv_content.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(String e) {
                stopMyDialog();
                rv_content.setPullLoadMoreCompleted();
                ToastUtil.ToastShort(mContext, "网络加载错误，请检查网络连接");
                // A failed refresh shows the error panel, while a failed load-more only rolls the
                // page back.
                if (!rv_content.isLoadMore()) {
                    showNetError();
                } else {
                    MyClassActivity.this.page--;
                }
            }
        });

    }

    //解析加载的数据
    private void parseData(List<MyClassEntity.PayloadBean> payload) {
        // A refresh, or the first load, empties the list before adding the payload, and a
        // load-more appends to it.
        if (!rv_content.isLoadMore()) {
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            } else {
                mDatas.clear();
            }
        }

        mDatas.addAll(payload);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void initListener() {
        mAdapter.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent(mContext, VedioResourceCatalogAcitvity.class);
                VedioDown vedioDown = new VedioDown();
                // position indexes mDatas directly, because the adapter holds the same list.
                vedioDown.setClassName(mDatas.get(position).name);
                vedioDown.setClassId(mDatas.get(position).id);
                vedioDown.setTeacher(mDatas.get(position).teacher);
                intent.putExtra("INTENT_EXTRA_COURSE_ENTITY", vedioDown);
                startActivity(intent);

            }
        });

        rv_content.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                //重新请求
                page = 1;
                requestData(page, Static.StaticInteger.PAGECOUNT);
            }

            @Override
            public void onLoadMore() {
                page++;
                requestData(page, Static.StaticInteger.PAGECOUNT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A click on the error panel starts again from page 1.
            case R.id.rl_net_error:
                //重新请求数据
                page = 1;
                requestData(page, Static.StaticInteger.PAGECOUNT);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    //显示没有购买
    @Override
    protected void showNotData() {
        // Reuses the network error panel from the base class with its own text and image. Nothing
        // is shown if the base class has no such panel.
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_warning)).setText("您没有购买课程，请您先购买课程");
            ((ImageView) findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_normal_empty);
        }
    }

    /**
     * Handles the timeout: the error panel shows only if no class is loaded, and the dialog is
     * always closed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (mDatas.size() == 0) {
                        showNetError();
                    }
                    stopMyDialog();
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The 30 s fallback must not outlive the screen.
        mHandler.removeMessages(1001);
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_myclass;
    }
}
