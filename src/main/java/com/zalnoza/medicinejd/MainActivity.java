/*
 * Switches among three tab fragments inside R.id.fl_content when one of the three bottom TextViews
 * is clicked. The anonymous adapter builds a fragment for each position and names it with a tag.
 * showTab looks each tag up in the support FragmentManager, adds the selected fragment on its
 * first visit and only shows it later, and hides the rest, so each fragment is created once and
 * keeps its state. mCurrent holds the shown position so that clicking the current tab again does
 * nothing.
 */
package com.zalnoza.medicinejd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalnoza.medicinejd.project.HomeFragment;
import com.zalnoza.medicinejd.project.MineFragment;
import com.zalnoza.medicinejd.project.QuestionBankFragment;
import com.zalnoza.medicinejd.utils.FragmentNavigatorAdapter;

/**
 * Main screen: home, question bank and mine tabs, shown and hidden by tag under a bottom bar.
 * Activity results and permission answers reach the fragments through FragmentActivity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    TextView[] mTVTabs;
    /**
     * Starts at -1 so that the first showTab(0) from onCreate gets past the same-position check.
     */
    int mCurrent = -1;
    FragmentNavigatorAdapter mAdapter = new FragmentNavigatorAdapter() {
        @Override
        public Fragment onCreateFragment(int position) {
            return position == 0 ? new HomeFragment() : position == 1 ? new QuestionBankFragment() : new MineFragment();
        }

        @Override
        public String getTag(int position) {
            return "main_tab_" + position;
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // The array index doubles as the adapter position, so this order must match
        // onCreateFragment: 0 home, 1 question bank, 2 mine.
        mTVTabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_questionbank), findViewById(R.id.tv_tab_mine)};
        for (TextView tv : mTVTabs) {
            tv.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTVTabs.length; i++) {
            if (mTVTabs[i] == v) {
                showTab(i);
            }
        }
    }

    void showTab(int position) {
        if (position == mCurrent) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment f = fm.findFragmentByTag(mAdapter.getTag(i));
            if (i == position) {
                if (f == null) {
                    ft.add(R.id.fl_content, mAdapter.onCreateFragment(i), mAdapter.getTag(i));
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
            // Recolours every tab on each switch, so only the selected one keeps main_color.
            mTVTabs[i].setTextColor(getResources().getColor(i == position ? R.color.main_color : R.color.Three6));
        }
        ft.commit();
        // Runs the commit at once, so a following showTab finds the just-added fragment by its tag
        // instead of adding a second one.
        fm.executePendingTransactions();
        mCurrent = position;
    }
}
