/*
 * A WebView whose three constructors pass straight to WebView, plus an onDestroy that stops any
 * load in progress and then destroys the view, after which the view is no longer usable.
 */
package com.zalnoza.medicinejd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView with an onDestroy that releases it.
 */
public class AdvancedWebView extends WebView {
    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onDestroy() {
        // The load is stopped before destroy so that nothing is still loading when the view's
        // resources are released.
        stopLoading();
        destroy();
    }
}
