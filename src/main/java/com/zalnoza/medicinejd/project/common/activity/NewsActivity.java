/*
 * Shows a news page whose address and title type arrive as intent extras written by toThis.
 * initView sets the error view from the address, loads the page in the web view and ties page
 * start and finish to the loading dialog. It also chooses the title and wires the back button. The
 * lifecycle overrides pass resume, pause and destroy on to the web view.
 */
package com.zalnoza.medicinejd.project.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.view.AdvancedWebView;

public class NewsActivity extends BaseActivity {

    AdvancedWebView webView;
    TextView tv_title;
    ImageView iv_before;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);

        String url = getIntent().getStringExtra("INTENT_EXTRA_NEWS_URL");


        if (!url.contains("http://")) {
            rl_net_error.setVisibility(View.VISIBLE);
        } else {
            rl_net_error.setVisibility(View.GONE);
        }
        webView = findViewById(R.id.webview);
        webView.loadUrl(url);
        // The client is attached after loadUrl, and its start and finish callbacks open and close
        // the loading dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopMyDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startMyDialog();
            }
        });

        tv_title = findViewById(R.id.tv_title);

        // The fallback -1 matches no branch, so an absent or unknown type keeps whatever title the
        // layout already has.
        int type = getIntent().getIntExtra("INTENT_EXTRA_NEW_TYPE", -1);
        if (type == 0) {
            tv_title.setText("高端飞越计划");
        } else if (type == 1) {
            tv_title.setText("医学头条");
        } else if (type == 2) {
            tv_title.setText("新闻详情");
        }
        iv_before = findViewById(R.id.iv_left);
        // The back button's listener is set here in initView, and onClick closes the screen for
        // it.
        iv_before.setOnClickListener(this);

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

    /**
     * The arguments come in the order url, then type.
     */
    public static void toThis(Context context, String url, int type) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("INTENT_EXTRA_NEWS_URL", url);
        intent.putExtra("INTENT_EXTRA_NEW_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentResId() {
        // This layout must supply the webview, tv_title and iv_left views looked up in initView.
        return R.layout.act_consult;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }
}
