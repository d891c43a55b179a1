/*
 * Shows a paged news list for one qualification category inside a pull-to-refresh, load-more
 * layout. initData maps the bundle's type argument to a course filter and fetches the first page.
 * Refresh resets page to 1, load-more raises it by one, and the retry button resends the current
 * page. Each response either replaces or extends the shared mNewsDatas list, depending on whether
 * the layout is loading more. The adapter then redraws from that list, and tapping a row opens its
 * url in HtmlActivity.
 */
package com.zalnoza.medicinejd.project.common.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.common.activity.HtmlActivity;
import com.zalnoza.medicinejd.project.common.entity.request.HomeTxtBannerEntity;
import com.zalnoza.medicinejd.project.common.entity.result.TxtBannerEntity;
import com.zalnoza.medicinejd.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Describetion: 新闻列表 fragment
 */

public class NewsListFragment extends BaseFragment {
    /**
     * Its isLoadingMore state decides whether a response appends to the list or replaces it.
     */
    SwipeToLoadLayout swipeToLoadLayout;
    RecyclerView rv_content;
    /**
     * Backing list for NewsAdapter; only parseData changes it, and it is always followed by
     * notifyDataSetChanged.
     */
    ArrayList<TxtBannerEntity.PayloadBean> mNewsDatas = new ArrayList<>();
    NewsAdapter mNewsAdapter;
    /**
     * 1-based page index sent with every request; onError takes back a failed load-more step.
     */
    int page = 1;
    /**
     * Stays empty when the type argument is not 1, 2 or 3. Rows then show the fixed news label
     * instead of a course name.
     */
    String courseType = "";

    @Override
    public void initContentView(View viewContent) {
        swipeToLoadLayout = viewContent.findViewById(R.id.swipeToLoadLayout);
        // Both durations are in milliseconds, so 30 * 1000 is 30 seconds.
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(30 * 1000);
        swipeToLoadLayout.setDefaultToRefreshingScrollingDuration(30 * 1000);
        rv_content = viewContent.findViewById(R.id.swipe_target);
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is also kept in a field so parseData can notify it after the list changes.
        rv_content.setAdapter(mNewsAdapter = new NewsAdapter());
    }

    @Override
    public void initData() {
        // A missing key reads as 0, which matches no case, so courseType stays empty.
        int type = getArguments().getInt("BUNDLE_EXTRA_NEW_TYPE");
        switch (type) {
            case 1:
                courseType = "医师资格";
                break;
            case 2:
                courseType = "护士资格";
                break;
            case 3:
                courseType = "药师资格";
                break;
        }
        requestTxtBannerData();
    }

    @Override
    protected void initListener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestTxtBannerData();
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request so it asks for the next page. For example, with page 2
                // shown, load-more requests page 3.
                ++page;
                requestTxtBannerData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_net_error:
                // Resends the current page without resetting it.
                requestTxtBannerData();
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.frag_news_list;
    }

    //获取网络数据
    private void requestTxtBannerData() {
        String newsType = "新闻焦点";
        ArrayList<HomeTxtBannerEntity> params = new ArrayList<>();
        // Page size is fixed at 10, and newsType is always the news-focus value whatever
        // courseType is.
        params.add(new HomeTxtBannerEntity(page, 10, courseType, newsType));
        HttpEntity entity = new HttpEntity<>("NmNewsMgr", "GetNewsSimpleInfo", params);
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                L.Li(result);
                hideNetError();
                TxtBannerEntity entity = GsonWrapper.instanceOf().parseJson(result, TxtBannerEntity.class);
                // A null parse result, a non-zero status or an empty payload all take the no-data
                // branch. A load-more that comes back empty keeps the shown rows and does not step
                // page back.
                if (entity != null && entity.status == 0 && entity.payload.size() > 0) {
                    parseData(entity.payload);
                } else {
                    showNotData();
                    setRefreshComplete();
                    setLoadmoreComplete();
                }
            }

            @Override
            public void onError(String e) {
                // A failed load-more takes back its page, so the next one asks for it again.
                if (swipeToLoadLayout.isLoadingMore()) {
                    --page;
                }
                showNetError();
                setRefreshComplete();
                setLoadmoreComplete();
            }
        });
    }


    private void parseData(List<TxtBannerEntity.PayloadBean> payload) {
        // The mode comes from the layout's state, not from page. For example, with 10 rows shown,
        // a load-more returning 10 gives 20 rows, while a refresh returning 10 leaves 10.
        if (swipeToLoadLayout.isLoadingMore()) {
            mNewsDatas.addAll(payload);
        } else {
            mNewsDatas.clear();
            mNewsDatas.addAll(payload);
        }
        // Clearing the loading flags must come after the mode check above. If they were cleared
        // first, every load-more would look like a refresh and replace the list.
        setRefreshComplete();
        setLoadmoreComplete();
        mNewsAdapter.notifyDataSetChanged();
    }

    private void setRefreshComplete() {
        // Stops only an animation that is running, so it can be called on every path.
        if (swipeToLoadLayout != null && swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    private void setLoadmoreComplete() {
        if (swipeToLoadLayout != null && swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_news, parent, false));
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            final TxtBannerEntity.PayloadBean bean = mNewsDatas.get(position);
            holder.tv_title.setText(bean.name);
            // Keeps only the text before the first space of time; with no space, the whole string
            // is shown.
            holder.tv_date.setText(bean.time.split(" ")[0]);
            if (TextUtils.isEmpty(courseType)) {
                holder.tv_type.setText("新闻焦点");
            } else {
                holder.tv_type.setText(courseType);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bean is final, so each click listener holds the item bound at this position.
                    HtmlActivity.toThis(mContext, 0, bean.url);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mNewsDatas.size();
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title, tv_date, tv_type;

            public NewsViewHolder(View itemView) {
                super(itemView);
                tv_title = itemView.findViewById(R.id.name);
                tv_date = itemView.findViewById(R.id.time);
                tv_type = itemView.findViewById(R.id.tv_type);
            }
        }
    }
}
