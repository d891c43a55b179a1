/*
 * Shows a fixed menu of three exam categories that the constructor builds. Tapping a row opens
 * ExamPaperListActivity with that row's index, so the order of the entries in mItems decides which
 * index each category sends. The back icon finishes the activity.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.normal.MineItem;
import com.zalnoza.medicinejd.utils.StatusBarUtil;

import java.util.ArrayList;

public class QuestionBankActivity extends BaseActivity implements View.OnClickListener{
    RecyclerView rv_content;
    ArrayList<MineItem> mItems = new ArrayList<>();
    ImageView iv_before;

    /**
     * The order here fixes the index each entry passes on: 0 for the first, 1 for the second and 2
     * for the third.
     */
    public QuestionBankActivity() {
        mItems.add(new MineItem("历年真题",R.drawable.icon_year_exam));
        mItems.add(new MineItem("模拟考场",R.drawable.icon_simulation_exam));
        mItems.add(new MineItem("考前押题",R.drawable.icon_spot_question));
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        //title
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("试卷中心");
        iv_before = findViewById(R.id.iv_left);
        //find view
        rv_content = findViewById(R.id.rv_content);
        //设置
        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter reads mItems directly, and mItems is already filled by the constructor
        // before the view is created.
        rv_content.setAdapter(new SimpleAdapter());
    }

    @Override
    protected void initListener() {
        // iv_before is assigned in initView, so initView must run before this.
        iv_before.setOnClickListener(this);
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
        return R.layout.act_question_bank;
    }

    class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SimpleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_question_bank,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, final int i) {
            MineItem item = mItems.get(i);
            holder.title.setText(item.title);
            holder.icon.setImageResource(item.iconRes);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is the position at bind time; mItems never changes after construction, so
                    // it always matches the row that was tapped.
                    ExamPaperListActivity.toThis(mContext,i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class SimpleViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;
            public SimpleViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                icon = itemView.findViewById(R.id.icon);
            }
        }
    }
}
