package com.aspsine.swipetoloadlayout;

/** Stand-in for Aspsine SwipeToLoadLayout's OnRefreshListener, written from this app's calls. */
public interface OnRefreshListener {
    void onRefresh();
}
