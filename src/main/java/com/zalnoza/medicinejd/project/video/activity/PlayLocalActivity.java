/*
 * Plays a local video whose path comes from the INTENT_EXTRA_LOCAL_PAHT extra; initView attaches
 * standard MediaController playback controls before initData sets the path and starts playback.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.widget.MediaController;
import android.widget.VideoView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;

/**
 * 播放已下载到本地的视频。
 */
public class PlayLocalActivity extends BaseActivity {

    VideoView mVideoView;

    @Override
    protected int getContentResId() {
        return R.layout.act_play_local;
    }

    @Override
    protected void initView() {
        mVideoView = findViewById(R.id.vv_play);
        mVideoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void initData() {
        mVideoView.setVideoPath(getIntent().getStringExtra("INTENT_EXTRA_LOCAL_PAHT"));
        mVideoView.start();
    }
}
