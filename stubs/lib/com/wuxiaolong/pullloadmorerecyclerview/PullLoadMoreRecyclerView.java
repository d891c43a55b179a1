/*
 * End of the list is detected only under a LinearLayoutManager in this stub, unlike the library,
 * which also detects it under the grid and staggered-grid layouts that its setGridLayout and
 * setStaggeredGridLayout methods set up. This stub has neither of those setters.
 */
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for WuXiaolong's PullLoadMoreRecyclerView, written from this app's calls: a SwipeRefreshLayout around a
 * RecyclerView plus a footer text. Pulling down fires onRefresh; scrolling to the last item fires onLoadMore once,
 * until setPullLoadMoreCompleted().
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout mSwipe;
    private final RecyclerView mRecyclerView;
    private final TextView mFooter;
    private PullLoadMoreListener mListener;
    private boolean mIsRefresh, mIsLoadMore;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSwipe = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipe.addView(mRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipe, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mFooter = new TextView(context);
        mFooter.setText("加载中");
        mFooter.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setVisibility(GONE);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSwipe.setOnRefreshListener(() -> {
            if (mIsLoadMore || mListener == null) {
                mSwipe.setRefreshing(false);
                return;
            }
            mIsRefresh = true;
            mListener.onRefresh();
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (dy <= 0 || mIsLoadMore || mIsRefresh || mListener == null || adapter == null
                        || !(rv.getLayoutManager() instanceof LinearLayoutManager)) return;
                if (((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    mIsLoadMore = true;
                    mFooter.setVisibility(VISIBLE);
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void setLinearLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setPullRefreshEnable(boolean enable) {
        mSwipe.setEnabled(enable);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mListener = listener;
    }

    /** True while a load-more runs (from reaching the end until setPullLoadMoreCompleted()). */
    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
    }

    public void setFooterViewText(CharSequence text) {
        mFooter.setText(text);
    }

    public void setPullLoadMoreCompleted() {
        mIsRefresh = false;
        mIsLoadMore = false;
        mSwipe.setRefreshing(false);
        mFooter.setVisibility(GONE);
    }
}
