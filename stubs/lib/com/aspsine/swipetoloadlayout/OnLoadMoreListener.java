package com.aspsine.swipetoloadlayout;

/** Stand-in for Aspsine SwipeToLoadLayout's OnLoadMoreListener, written from this app's calls. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
