/*
 * Shows a fixed about page: a title, an intro text from a string resource with paragraph indents,
 * and the app's version name. The back arrow closes the screen. The link label sends a fixed web
 * address to the system through a view intent, and the system chooses an app to open it.
 */
package com.zalnoza.medicinejd.project.personcenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.utils.AppVersionUtils;
import com.zalnoza.medicinejd.utils.ResUtil;
import com.zalnoza.medicinejd.utils.StatusBarUtil;

/**
 * @描述: 关于我们页面
 */

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_before;
    TextView tv_title, tv_version, tv_intro,tv_net;


    @Override
    protected void initView() {
        // Sets the status bar background from a drawable so it matches this screen's header.
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        iv_before = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("关于我们");
        tv_version = findViewById(R.id.tv_version);
        tv_intro = findViewById(R.id.tv_intro);
        tv_net = findViewById(R.id.tv_net);
    }

    @Override
    protected void initData() {
        // The intro comes from the about_us string resource.
        String content = ResUtil.getResString(mContext, R.string.about_us);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // LeadingMarginSpan.Standard(96, 36) indents each paragraph's first line by 96 px and the
        // rest by 36 px. Spanning 0 to length with inclusive flags covers every paragraph in the
        // text.
        ssb.setSpan(new LeadingMarginSpan.Standard(96, 36), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_intro.setText(ssb);
        // The version name is added after a fixed label.
        tv_version.setText("版本号：" + AppVersionUtils.getVersionName(mContext));
    }

    @Override
    protected void initListener() {
        iv_before.setOnClickListener(this);
        tv_net.setOnClickListener(this);
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_about_us;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_net:
                Intent intent = new Intent();
                // This literal is the same value as Intent.ACTION_VIEW.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.site.example"));
                startActivity(intent);
                break;
        }
    }
}
