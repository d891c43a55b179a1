package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK's ShareAction, written from this app's calls. No share service or platform app
 * exists here, so open() reports onStart and then onCancel for the first displayed platform, on the main looper.
 */
public class ShareAction {
    private final Activity mActivity;
    private UMWeb mWeb;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        if (mListener == null || mDisplayList.length == 0) return;
        final SHARE_MEDIA platform = mDisplayList[0];
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onStart(platform);
            mListener.onCancel(platform);
        });
    }
}
