/*
 * Plays a course video in a VideoView, with a ViewPager of catalog and handout fragments below it.
 * initView finds the views and registers for EventBus, and initData depends on them. initData
 * reads CourseResChapterEntity from the intent, picks a section of the first chapter, passes data
 * to both fragments and starts that section's video. Later EventBusVedioUrlEntity events switch
 * the video. isAudition sets the title and is passed on to the catalog fragment.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusVedioUrlEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.CourseResChapterEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.VedioUnitEntity;
import com.zalnoza.medicinejd.project.video.fragment.VedioPlayCatalogFragment;
import com.zalnoza.medicinejd.project.video.fragment.VedioPlayHandoutsFragment;
import com.zalnoza.medicinejd.utils.StatusBarUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 试听播放页：播放第一章中isPlay的节，下方为目录和讲义两个标签，目录中点另一节时切换视频。
 */
public class OnLinePlayAuditionVedioActivity extends BaseActivity {

    VideoView mVideoView;
    TabLayout mTabLayout;
    ViewPager mViewPager;
    TextView mTVTitle;
    CourseResChapterEntity mChapterSectionData;
    VedioUnitEntity.PayloadBean mPlayBean;

    /**
     * OnLinePlayVedioActivity overrides this to return false.
     */
    protected boolean isAudition() {
        return true;
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_online_play;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        mTVTitle = findViewById(R.id.tv_title);
        mTVTitle.setText(isAudition() ? "试听课程" : "课程播放");
        mVideoView = findViewById(R.id.vv_play);
        // The MediaController gives the user play, pause and seek controls over the view.
        mVideoView.setMediaController(new MediaController(this));
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.vp_content);
    }

    @Override
    protected void initData() {
        mChapterSectionData = (CourseResChapterEntity) getIntent().getSerializableExtra("INTENT_EXTRA_CHAPTER_SECTION");
        // Precondition: the first chapter's sections are already in mDatasStore and the list is
        // not empty, because get(0) on an empty list throws.
        ArrayList<VedioUnitEntity.PayloadBean> units = mChapterSectionData.mDatasStore.get(mChapterSectionData.mOutterDatas.get(0).id);
        mPlayBean = units.get(0);
        // Picks the first section that has isPlay set, or else the first section. For sections A,
        // B(isPlay) and C(isPlay), it plays B.
        for (VedioUnitEntity.PayloadBean bean : units) {
            if (bean.isPlay) {
                mPlayBean = bean;
                break;
            }
        }

        // These are created once, and the pager adapter hands out the same instances for positions
        // 0 and 1.
        final Fragment[] fragments = {new VedioPlayCatalogFragment(), new VedioPlayHandoutsFragment()};
        Bundle catalogArgs = new Bundle();
        catalogArgs.putBoolean("BUNDLE_EXTRA_IS_AUDITION", isAudition());
        catalogArgs.putSerializable("BUNDLE_EXTRA_CHAPTER_SECTION", mChapterSectionData);
        fragments[0].setArguments(catalogArgs);
        Bundle handoutArgs = new Bundle();
        // The handout fragment receives only the chosen section's handout id.
        handoutArgs.putString("BUNDLE_EXTRA_HANDOUT", mPlayBean.handout);
        fragments[1].setArguments(handoutArgs);
        final String[] titles = {"目录", "讲义"};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);

        play(mPlayBean.video);
    }

    private void play(String url) {
        // A null or empty url leaves the current video playing.
        if (!TextUtils.isEmpty(url)) {
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.start();
        }
    }

    /**
     * MAIN delivery keeps the VideoView calls on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusVedioUrlEntity event) {
        play(event.url);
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
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and unregisters, matching the register call in initView.
        mVideoView.stopPlayback();
        EventBus.getDefault().unregister(this);
    }
}
