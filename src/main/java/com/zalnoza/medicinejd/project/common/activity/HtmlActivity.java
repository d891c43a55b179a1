/*
 * Shows a web page whose address arrives in an intent extra, under a title picked from an integer
 * type extra; toThis writes both extras and starts the screen. initView reads the extras and
 * closes at once with a toast when the address is empty. Otherwise it sets up the web view, loads
 * the address and binds page start and finish to showing and hiding the loading dialog. Message
 * 1001 on mHandler hides the dialog at the latest ten seconds after a page starts. The lifecycle
 * overrides pass resume, pause and destroy on to the web view.
 */
package com.zalnoza.medicinejd.project.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.AdvancedWebView;

/**
 * @类描述 加载html网页的Activity
 */
public class HtmlActivity extends BaseActivity {

    private AdvancedWebView wv_content;
    private String url;
    private int type;

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);

        // Defaults to 0 when the extra is absent, which gives the news-detail title.
        type = getIntent().getIntExtra("INTENT_EXTRA_HTML_TYPE", 0);
        url = getIntent().getStringExtra("INTENT_EXTRA_HTML_URL");

        // TextUtils.isEmpty is true for both null and "", so either one ends the screen here and
        // the web view is never looked up.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.ToastShort(mContext, "未知错误");
            finish();
        } else {
            wv_content = findViewById(R.id.wv_content);
            WebSettings settings = wv_content.getSettings();
            // Wide viewport plus overview mode lay the page out at its declared width and then
            // zoom out so it fits the screen width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            wv_content.loadUrl(url);

            wv_content.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    stopMyDialog();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Every page start, redirects included, queues another delayed 1001 message,
                    // so stopMyDialog can run more than once for one load.
                    startMyDialog();
                    // close the loading dialog after 10 seconds at the latest
                    mHandler.sendEmptyMessageDelayed(1001, 10000);
                }
            });

            initTitle();
        }
    }

    private void initTitle() {
        TextView tv_title = findViewById(R.id.tv_title);
        String title;
        // Types 0 and 3 give fixed titles, and any value outside 0 to 3 falls back to the news
        // title; for example, type 7 shows 新闻详情.
        if (type == 0) {
            title = "新闻详情";
        } else if (type == 1) {
            title = "咨询中心";
        } else if (type == 2) {
            title = "关于我们";
        } else if (type == 3) {
            title = "考试指南";
        } else {
            title = "新闻详情";
        }
        tv_title.setText(title);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_html;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        wv_content.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view is paused before the activity's own pause.
        wv_content.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The web view is null when initView finished early for a missing URL.
        if (wv_content != null) {
            wv_content.onDestroy();
        }
        // Drops any timeout still queued so the handler does not dismiss the dialog after the
        // screen is gone.
        mHandler.removeMessages(1001);
        super.onDestroy();
    }

    /**
     * 跳转页面
     *
     * @param context 上下文参数
     * @param type    0为新闻，1位咨询
     */
    public static void toThis(Context context, int type, String url) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("INTENT_EXTRA_HTML_TYPE", type);
        intent.putExtra("INTENT_EXTRA_HTML_URL", url);
        context.startActivity(intent);
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    stopMyDialog();
                    break;
            }
        }
    };
}
