/*
 * A news centre screen with four tabs, each showing a NewsListFragment. Each fragment is told its
 * category by the index of its tab. initView sets the title and gives the ViewPager an adapter. It
 * then links the TabLayout to the pager, so the tabs take their count and labels from the adapter.
 */
package com.zalnoza.medicinejd.project.common.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.project.common.fragment.NewsListFragment;
import com.zalnoza.medicinejd.utils.StatusBarUtil;

/**
 * @类描述 新闻中心页面，用TabLayout+ViewPager实现
 */
public class MoreNewsActivity extends BaseActivity {

    TabLayout tb_indicator;
    ViewPager vp_content;
    /**
     * The array length sets the number of tabs and its order sets their labels; the same index
     * becomes the fragment's category, so index 2 (护士) gets type 2.
     */
    private String[] mTabTxts = {"最新", "医师", "护士", "药师"};

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("新闻中心");

        tb_indicator = findViewById(R.id.tb_indicator);
        vp_content = findViewById(R.id.vp_content);

        vp_content.setAdapter(new DefultTablayoutAdapter(getSupportFragmentManager()));
        // Builds one tab per adapter page, using getPageTitle for the labels, and keeps tab
        // selection and swiping in step.
        tb_indicator.setupWithViewPager(vp_content);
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
    protected int getContentResId() {
        return R.layout.act_more_news;
    }

    /**
     * @类描述 TabLayout的适配器，用FragmentPagerAdapter
     */
    class DefultTablayoutAdapter extends FragmentPagerAdapter {

        public DefultTablayoutAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter only calls this when it holds no fragment for the position yet;
         * each call builds a fresh fragment.
         */
        @Override
        public Fragment getItem(int position) {
            NewsListFragment newsListFragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            // The fragment reads its category from this key, so the key must match what
            // NewsListFragment expects.
            bundle.putInt("BUNDLE_EXTRA_NEW_TYPE", position);
            newsListFragment.setArguments(bundle);
            return newsListFragment;
        }

        @Override
        public int getCount() {
            return mTabTxts.length;
        }

        /**
         * 配置TabLayout标签的内容
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // The position is always below getCount, which is the array length, so the index stays
            // in range.
            return mTabTxts[position];
        }
    }


}
