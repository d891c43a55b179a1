/*
 * Shows one user's daily exam ranking as a list that grows by pull-to-load-more. initData reads
 * the user id from preferences and the ranking type from the arguments, then asks for page 1; each
 * later pull asks for the next page, and successful pages are appended to mDatas, which the inner
 * adapter renders. The first payload element also carries the user's own exam count and rank:
 * these are kept for getDoCount and getRanking and sent to the host when it is a
 * RankingListActivity. Before any row has loaded, failures show an empty or network-error page;
 * after that, they show a toast and roll page back.
 */
package com.zalnoza.medicinejd.project.questionbank.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.questionbank.activity.RankingListActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.request.RinkingEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.RankingEntity;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.Static;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.util.ArrayList;

public class TodayRankingFragment extends BaseFragment {

    PullLoadMoreRecyclerView rv_content;

    /**
     * Page last requested. It starts at 1, is incremented before every load-more request
     * and is rolled back when that request fails.
     */
    int page = 1;

    /**
     * Ranking type taken from the fragment arguments and sent unchanged with every page request.
     */
    int type;

    TodayRankingAdapter mAdapter;

    String userId;

    /**
     * Rows from all loaded pages, in arrival order; the callbacks use its emptiness to tell a
     * first load from a later page.
     */
    ArrayList<RankingEntity.PayloadBean.RankingListBean> mDatas = new ArrayList<>();

    /**
     * Exam count and rank from the most recent successful payload; both stay 0 until one arrives.
     */
    int doCount;

    /**
     * The user's own rank as last reported by the server, exposed through getRanking.
     */
    int ranking;

    /**
     * Message 1001 is a timeout that clears the load-more footer if no response has done so;
     * onLoadMore posts it with a delay.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    //停止上拉加载
                    rv_content.setPullLoadMoreCompleted();
                    break;
            }
        }
    };

    @Override
    public void initContentView(View viewContent) {

        rv_content = viewContent.findViewById(R.id.rv_content);
        rv_content.setLinearLayout();
        // Only load-more is enabled, which is why onRefresh below does nothing.
        rv_content.setPullRefreshEnable(false);

        rv_content.setAdapter(mAdapter = new TodayRankingAdapter());
        rv_content.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }

    @Override
    public int getContentView() {
        return R.layout.frag_only_recyclerview;
    }

    @Override
    public void initData() {
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
        // getArguments() must return a bundle here, so the fragment has to be created with
        // arguments set, or this line throws.
        type = getArguments().getInt("BUNDLE_RANKING_TODAY_TYPE");

        requestData(page, Static.StaticInteger.PAGECOUNT);
    }

    /**
     * Sends one parameter object holding the user, type, page and page size; the callbacks choose
     * between the empty page, the error page and a toast by whether any rows are already loaded.
     */
    private void requestData(int currentPage, int pageSize) {

        ArrayList<RinkingEntity> params = new ArrayList<>();
        params.add(new RinkingEntity(userId, type, currentPage, pageSize));

        HttpEntity<RinkingEntity> entity = new HttpEntity("EqExamMgr", "StuExamRankingList", params);

        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                hideNetError();
                // The footer is cleared before parsing, so it stops on every success path,
                // including the early returns below.
                rv_content.setPullLoadMoreCompleted();

                RankingEntity entity = GsonWrapper.instanceOf().parseJson(result, RankingEntity.class);

                // An unparseable body shows the empty page only on first load; page is not rolled
                // back here, so the next pull moves on to the following page.
                if (entity == null) {
                    if (mDatas.size() == 0) {
                        //显示空页面
                        showNotData();
                    }
                    return;
                }

                if (entity.status == 0) {
                    if (entity.payload.size() != 0) {
                        // Only the first payload element is read; it holds both the user's summary
                        // and this page's rows.
                        parseData(entity.payload.get(0));
                    }else if (mDatas.size() == 0) {
                        //显示空页面
                        showNotData();
                    }
                } else {
                    // Server-side error status: empty page on first load, otherwise a toast and
                    // the existing rows stay, and the next pull asks for the same page again.
                    if (mDatas.size() == 0) {
                        //显示空页面
                        showNotData();
                    }else {
                        page --;
                        ToastUtil.ToastShort(mContext, getString(R.string.toast_net_status_error));
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (mDatas.size() == 0) {
                    // The error page appears only when nothing is loaded; onClick reloads page 1
                    // when rl_net_error is tapped.
                    showNetError();
                } else {
                    // Example: the request for page 3 fails, so page drops back to 2, and the next
                    // pull asks for page 3 again.
                    page --;
                    rv_content.setPullLoadMoreCompleted();

                    ToastUtil.ToastShort(mContext, getString(R.string.toast_net_error));
                }
            }
        });
    }

    private void parseData(RankingEntity.PayloadBean payloadBean) {
        // The header is updated only when the host is a RankingListActivity; other hosts can read
        // the values through the getters.
        if (getActivity() instanceof RankingListActivity) {
            ((RankingListActivity) getActivity()).setTopUserInfo(payloadBean.examCount, payloadBean.stuName, payloadBean.ranking, type);
        }

        doCount = payloadBean.examCount;
        ranking = payloadBean.ranking;

        // Rows are appended without checks, so a page that is returned twice adds its rows twice.
        mDatas.addAll(payloadBean.RankingList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initListener() {
        rv_content.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                //取消
            }

            // page is incremented before the request is sent and decremented again by the error
            // paths.
            @Override
            public void onLoadMore() {
                //上拉加载更多
                page ++;
                requestData(page, Static.StaticInteger.PAGECOUNT);

                //30秒后取消掉加载提示框
                mHandler.removeMessages(1001);
                // The removeMessages call just above keeps only one pending timeout, counted from
                // the latest pull.
                mHandler.sendEmptyMessageDelayed(1001, 30 * 1000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot touch the list view after the fragment is
        // destroyed.
        mHandler.removeMessages(1001);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_net_error:
                // This runs only from the error page, which shows only while mDatas is empty, so
                // restarting at page 1 loads from the top.
                page = 1;
                requestData(page, Static.StaticInteger.PAGECOUNT);
                break;
        }
    }

    /**
     * Reads mDatas directly; parseData calls notifyDataSetChanged after each append.
     */
    class TodayRankingAdapter extends RecyclerView.Adapter<TodayRankingAdapter.TodayRankingViewHolder>{

        @Override
        public TodayRankingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TodayRankingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ranking_today, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(TodayRankingViewHolder todayRankingViewHolder, int position) {
            RankingEntity.PayloadBean.RankingListBean bean = mDatas.get(position);
            // A medal image is chosen by list position, not by bean.ranking; from position 3 on,
            // the server rank is shown as text, e.g. rank 4 shows "4".
            if (position == 0) {
                todayRankingViewHolder.iv_top_3.setVisibility(View.VISIBLE);
                todayRankingViewHolder.tv_ranking.setVisibility(View.GONE);
                todayRankingViewHolder.iv_top_3.setImageResource(R.drawable.rinking_1);
            }else if (position == 1) {
                todayRankingViewHolder.iv_top_3.setVisibility(View.VISIBLE);
                todayRankingViewHolder.tv_ranking.setVisibility(View.GONE);
                todayRankingViewHolder.iv_top_3.setImageResource(R.drawable.rinking_2);
            }else if (position == 2) {
                todayRankingViewHolder.iv_top_3.setVisibility(View.VISIBLE);
                todayRankingViewHolder.tv_ranking.setVisibility(View.GONE);
                todayRankingViewHolder.iv_top_3.setImageResource(R.drawable.rinking_3);
            }else {
                // Every branch sets both views' visibility because holders are recycled, and a
                // reused medal holder would otherwise keep its image.
                todayRankingViewHolder.iv_top_3.setVisibility(View.GONE);
                todayRankingViewHolder.tv_ranking.setVisibility(View.VISIBLE);
                todayRankingViewHolder.tv_ranking.setText(String.valueOf(bean.ranking));
            }
            todayRankingViewHolder.tv_name.setText(bean.stuName);
            todayRankingViewHolder.tv_docount.setText(String.valueOf(bean.examCount));
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class TodayRankingViewHolder extends RecyclerView.ViewHolder {

            TextView tv_ranking, tv_name, tv_docount;

            ImageView iv_top_3;

            public TodayRankingViewHolder(View itemView) {
                super(itemView);

                tv_ranking = itemView.findViewById(R.id.tv_ranking);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_docount = itemView.findViewById(R.id.tv_docount);

                iv_top_3 = itemView.findViewById(R.id.iv_top_3);
            }
        }
    }

    /**
     * Each getter returns the last payload's value, or 0 before any successful load.
     */
    public int getDoCount() {
        return doCount;
    }

    public int getRanking() {
        return ranking;
    }

}
