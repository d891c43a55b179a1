/*
 * The same player for a bought course. isAudition returns false, and a visible right-hand button
 * opens VedioGoDownActivity with the course's VedioDown record and the chapter data.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.zalnoza.entity.VedioDown;

import com.zalnoza.medicinejd.R;

/**
 * 已购课程的播放页，比试听多一个下载入口。
 */
public class OnLinePlayVedioActivity extends OnLinePlayAuditionVedioActivity {

    VedioDown mVedioDown;
    TextView mTVRight;

    @Override
    protected boolean isAudition() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        mTVRight = findViewById(R.id.tv_right);
        mTVRight.setVisibility(View.VISIBLE);
        mTVRight.setText("下载");
    }

    @Override
    protected void initData() {
        // Read before super.initData, which builds the pager and starts playback.
        mVedioDown = (VedioDown) getIntent().getSerializableExtra("INTENT_EXTRA_COURSE_ENTITY");
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTVRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles only the right-hand button; any other view, such as the back arrow, goes to the
        // parent.
        if (v.getId() == R.id.tv_right) {
            Intent intent = new Intent(mContext, VedioGoDownActivity.class);
            intent.putExtra("INTENT_EXTRA_COURSE_ENTITY", mVedioDown);
            intent.putExtra("INTENT_EXTRA_CHAPTER_SECTION", mChapterSectionData);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }
}
