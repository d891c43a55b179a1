/*
 * Shows a three-page welcome pager on a first run and then hands over to the course picker. The
 * instance initializer builds the pages before onCreate runs, passing each drawable id under the
 * srcRes argument, and the pager adapter just returns these prebuilt fragments. Opening the screen
 * also deletes the directory at Static.StaticString.BASEPATH. The button on the last page clears
 * SP_ISFIRST and opens SelectPostActivity in mode 0. On the next start SplashActivity reads that
 * flag and skips both this screen and the permission request.
 */
package com.zalnoza.medicinejd.project.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.utils.FileUtils;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.SPUtils;
import com.zalnoza.medicinejd.utils.Static;

import java.util.ArrayList;

public class WelComeActivity extends AppCompatActivity{
    ArrayList<Integer> images;
    ViewPager vp;
    ArrayList<Fragment> mFragments;
    ArrayList<ImageView> views;
    LinearLayout ll_indicator;

    {
        images=new ArrayList<>();
        images.add(R.drawable.welcome_1);
        images.add(R.drawable.welcome_2);
        images.add(R.drawable.welcome_3);
        mFragments=new ArrayList<>();
        Fragment firstPage=new ImageFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("srcRes",images.get(0));
        firstPage.setArguments(bundle);
        mFragments.add(firstPage);
        Fragment secondPage=new ImageFragment();
        Bundle bundle2=new Bundle();
        bundle2.putInt("srcRes",images.get(1));
        secondPage.setArguments(bundle2);
        mFragments.add(secondPage);
        // Only the last page uses EntryFragment, the one that shows the entry button.
        Fragment lastPage=new EntryFragment();
        Bundle bundle3=new Bundle();
        bundle3.putInt("srcRes",images.get(2));
        lastPage.setArguments(bundle3);
        mFragments.add(lastPage);
        views=new ArrayList<>();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResId());
        initView();
        initListener();
    }

    protected void initView() {
        ll_indicator=findViewById(R.id.ll_indicator);
        views.add(findViewById(R.id.iv_1));
        views.add(findViewById(R.id.iv_2));
        views.add(findViewById(R.id.iv_3));
        views.add(findViewById(R.id.iv_4));
        vp = findViewById(R.id.vp);
        // FragmentPagerAdapter calls getItem only for positions it has not yet added, and the page
        // count comes from mFragments. Adding a page therefore means adding a fragment with its
        // srcRes argument in the initializer.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        // Runs each time initView does, so every creation of this screen deletes the directory
        // again.
        clearPreVersionCache();
    }

    /**
     * 清除之前版本的缓存
     */
    private void clearPreVersionCache() {
        FileUtils.deleteDir(Static.StaticString.BASEPATH);
    }

    protected void initListener() {
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    protected int getContentResId() {
        return R.layout.act_welcome;
    }

    public static class ImageFragment extends BaseFragment{
        int imgRes;
        @Override
        public void initContentView(View viewContent) {
            // getArguments must be non-null here, so each ImageFragment needs its srcRes bundle
            // set before it is attached, as the initializer does.
            imgRes=getArguments().getInt("srcRes");
            viewContent.findViewById(R.id.iv_bg).setBackgroundResource(imgRes);
        }

        @Override
        public int getContentView() {
            return R.layout.frag_welcome;
        }
    }

    public static class EntryFragment extends BaseFragment{
        int imgRes;
        TextView tv_into;
        @Override
        public void initContentView(View viewContent) {
            L.Li(""+getArguments()+"=========================");
            imgRes=getArguments().getInt("srcRes");
            viewContent.findViewById(R.id.iv_bg).setBackgroundResource(imgRes);
            tv_into=viewContent.findViewById(R.id.tv_into);
            // tv_into comes from the same frag_welcome layout that ImageFragment inflates; only
            // this fragment makes it visible and gives it a click action.
            tv_into.setVisibility(View.VISIBLE);
            tv_into.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SP_ISFIRST is cleared before leaving so the next launch takes
                    // SplashActivity's non-first branch. The host activity is finished so back
                    // from the picker does not return to the pager.
                    SPUtils.getInstance("timingedu").put("SP_ISFIRST",false);
                    getActivity().finish();
                    Intent intent=new Intent(mContext,SelectPostActivity.class);
                    intent.putExtra("INTENT_EXTRA_FROMWHERE", 0);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getContentView() {
            return R.layout.frag_welcome;
        }
    }


    /**
     * 透明状态栏
     *
     * @param activity 需要设置的activity
     */
    private static void transparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
