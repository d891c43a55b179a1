/*
 * Gives the app pull-to-refresh and load-more with its own TextView header and footer and takes
 * the first child as the content, whereas the library uses the views marked swipe_refresh_header,
 * swipe_target and swipe_load_more_footer; state changes here jump straight into place with no
 * scrolling animation.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Aspsine SwipeToLoadLayout 1.0.x, written from this app's calls. Its first child is the content
 * (the app's swipe_target). Pulling the content down from its top past a threshold refreshes; scrolling a
 * RecyclerView content to its end loads more. setRefreshing(true)/setLoadingMore(true) fire the listeners.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private final int mTouchSlop;
    private final float mThreshold;
    private View mTarget;
    private TextView mHeader, mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing, mLoadingMore, mDragging;
    private float mDownY, mOffset;
    private int mToRefreshingDuration, mToLoadingMoreDuration;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 64 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTarget = getChildAt(0);
        mHeader = indicator(Gravity.TOP);
        mFooter = indicator(Gravity.BOTTOM);
        mFooter.setText("正在加载...");
        if (mTarget instanceof RecyclerView) {
            ((RecyclerView) mTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dy > 0 && !rv.canScrollVertically(1) && !mRefreshing && mLoadMoreListener != null) setLoadingMore(true);
                }
            });
        }
    }

    private TextView indicator(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(0xfff5f5f5);
        tv.setVisibility(GONE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mThreshold, gravity));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * The duration is only stored and never read here, while the library uses it to time the
     * scroll into the refreshing position.
     */
    public void setDefaultToRefreshingScrollingDuration(int duration) {
        mToRefreshingDuration = duration;
    }

    public void setDefaultToLoadingMoreScrollingDuration(int duration) {
        mToLoadingMoreDuration = duration;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing || (refreshing && mLoadingMore)) return;
        mRefreshing = refreshing;
        show(mHeader, refreshing, "正在刷新...");
        if (mTarget != null) mTarget.setTranslationY(refreshing ? mThreshold : 0);
        if (refreshing && mRefreshListener != null) mRefreshListener.onRefresh();
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore || (loadingMore && mRefreshing)) return;
        mLoadingMore = loadingMore;
        show(mFooter, loadingMore, null);
        if (loadingMore && mLoadMoreListener != null) mLoadMoreListener.onLoadMore();
    }

    private void show(TextView tv, boolean visible, String text) {
        if (tv == null) return;
        if (text != null) tv.setText(text);
        tv.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && !mLoadingMore && mTarget != null && ev.getY() - mDownY > mTouchSlop
                        && !mTarget.canScrollVertically(-1)) {
                    mDragging = true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) return true;
                mOffset = Math.max(0, Math.min((ev.getY() - mDownY) / 2, mThreshold * 2));
                mTarget.setTranslationY(mOffset);
                show(mHeader, mOffset > 0, mOffset >= mThreshold ? "释放立即刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true);
                    } else {
                        mTarget.setTranslationY(0);
                        show(mHeader, false, null);
                    }
                    mOffset = 0;
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
