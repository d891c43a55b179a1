/*
 * Hosts three ranking pages in a tabbed ViewPager, one TodayRankingFragment for each ranking type
 * 1, 2 and 3, all created in the constructor. The tab titles come from titles, which is in the
 * same order as the fragments. A header area shows an exercise count, a name and a ranking. When
 * the page changes, the count and ranking are read from the selected fragment. setTopUserInfo
 * applies values only when the type it is given matches the selected page. The instantiateItem
 * override keeps mFragments pointing at the fragments the pager actually shows, so the page-change
 * lookup reads from those fragments.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.project.questionbank.fragment.TodayRankingFragment;
import com.zalnoza.medicinejd.utils.SPUtils;

import java.util.ArrayList;

public class RankingListActivity extends BaseActivity{
    ImageView mIVBefore;
    TextView tv_title;
    TextView tv_docount;
    TextView tv_name;
    TextView tv_ranking;
    TabLayout tl_ranking_item;
    ViewPager vp_ranking_list;
    /**
     * Zero-based index of the selected page; the ranking type for that page is this index plus 1.
     */
    int currentPostion = 0;
    ArrayList<Fragment> mFragments = new ArrayList<>();
    String[] titles;
    //用户信息
    String userName;
    String userId;

    @Override
    protected void initView() {
        mIVBefore = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("排行榜");
        tv_docount = findViewById(R.id.tv_docount);
        tv_name = findViewById(R.id.tv_name);
        tv_ranking = findViewById(R.id.tv_ranking);
        // The tab layout is looked up first, because initViewPager passes it to
        // setupWithViewPager.
        initTabLayout();
        initViewPager();
    }

    @Override
    protected void initData() {
        // Reads the user name and id from the timingedu_user preferences.
        userName = SPUtils.getInstance("timingedu_user").getString("SP_USERNAME");
        userId = SPUtils.getInstance("timingedu_user").getString("SP_USERID");
    }

    private void initViewPager() {
        vp_ranking_list = findViewById(R.id.vp_ranking_list);
        vp_ranking_list.setAdapter(new VPRankingListAdapter(getSupportFragmentManager()));
        tl_ranking_item.setupWithViewPager(vp_ranking_list);
    }

    private void initTabLayout() {
        tl_ranking_item = findViewById(R.id.tl_ranking_item);

    }

    @Override
    protected void initListener() {
        mIVBefore.setOnClickListener(RankingListActivity.this);
        // vp_ranking_list is assigned in initView, so initView must run before this.
        vp_ranking_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPostion = position;
                TodayRankingFragment fragment = (TodayRankingFragment) mFragments.get(position);
                // Only the ranking and the count are refreshed on a page change; the name keeps
                // its last value.
                tv_ranking.setText(String.valueOf(fragment.getRanking()));
                tv_docount.setText(String.valueOf(fragment.getDoCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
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
        return R.layout.act_ranking_list;
    }

    /**
     * The fragments at indexes 0, 1 and 2 get types 1, 2 and 3, so type equals index plus 1, which
     * setTopUserInfo relies on. titles follows the same order.
     */
    public RankingListActivity() {
        TodayRankingFragment today = new TodayRankingFragment();
        Bundle todayBundle = new Bundle();
        todayBundle.putInt("BUNDLE_RANKING_TODAY_TYPE", 1);
        today.setArguments(todayBundle);
        TodayRankingFragment week = new TodayRankingFragment();
        Bundle weekBundle = new Bundle();
        weekBundle.putInt("BUNDLE_RANKING_TODAY_TYPE", 2);
        week.setArguments(weekBundle);
        TodayRankingFragment all = new TodayRankingFragment();
        Bundle allBundle = new Bundle();
        allBundle.putInt("BUNDLE_RANKING_TODAY_TYPE", 3);
        all.setArguments(allBundle);
        mFragments.add(today);
        mFragments.add(week);
        mFragments.add(all);
        titles = new String[]{"今日排行", "本周排行", "学霸总榜"};
    }

    public void setTopUserInfo(int examCount, String stuName, int ranking, int type) {
        // Example: with the week page selected, currentPostion is 1, so a call with type 2 updates
        // the header and a call with type 1 is ignored.
        if (currentPostion + 1 == type) {
            tv_docount.setText(String.valueOf(examCount));
            tv_name.setText(stuName);
            tv_ranking.setText(String.valueOf(ranking));
        }
    }

    class VPRankingListAdapter extends FragmentPagerAdapter {

        public VPRankingListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Returns the fragments prebuilt in the constructor instead of creating new ones.
            return mFragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a re-creation the pager reuses the restored fragments instead of calling
            // getItem, so mFragments is pointed at the ones actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed the same way as mFragments.
            return titles[position];
        }
    }

}
