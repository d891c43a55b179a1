/*
 * Shows downloaded exam papers offline as a two-level expandable list. initData loads every
 * DownExam row, groups the rows by mock base id into mMapDatas, and puts one header bean per group
 * into mDatas. Tapping a header splices that group's units into mDatas right after it, or takes
 * them out again. Tapping a unit reads its stored question list under the key unit id + "$" + year
 * and opens the exercise screen. Swiping a unit offers a delete that removes it from the list at
 * once and clears its database row, stored questions and notes on a background thread. The list
 * read on the last unit tap is posted through EventBus when the activity stops.
 */
package com.zalnoza.medicinejd.project.questionbank.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalnoza.entity.DownExam;
import cn.zalnoza.entity.OutLineNote;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.ExamPaperEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.project.questionbank.utils.SPOutlineUtils;
import com.zalnoza.medicinejd.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OutLinePaperActivity extends BaseActivity implements View.OnClickListener{
    private SwipeMenuRecyclerView mMenuRecyclerView;
    private OutLinePaperAdapter mAdapter;
    TextView tv_title;

    /**
     * View types returned by getItemViewType: TYPE_OUTTER marks header beans and TYPE_INNER marks
     * DownExam units. The swipe menu creator checks for TYPE_INNER, so only units get a delete
     * button.
     */
    public final int TYPE_OUTTER = 1;
    public final int TYPE_INNER = 2;
    /**
     * Four marker icons, picked for each header row by its position modulo 4.
     */
    int[] mPointImgRess = new int[]{R.drawable.icon_point_1, R.drawable.icon_point_2,
            R.drawable.icon_point_3, R.drawable.icon_point_4};

    //数据源
    ArrayList<Object> mDatas = new ArrayList<>();
    /**
     * Maps each mock base id to all of its downloaded units, whether or not they are expanded.
     * mDatas holds the headers, and for an expanded group its DownExam units directly after the
     * header; headers take their unit count from this map.
     */
    HashMap<String, ArrayList<DownExam>> mMapDatas = new HashMap<>();
    //事件数据
    List<TestQuestionEntity.PayloadBean> mEventDatas;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(this, R.drawable.shape_bg_statusbar_main_color);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("离线试卷");
        initContent();
    }

    /**
     * initData calls mAdapter.notifyDataSetChanged, so the adapter created here must exist before
     * initData runs.
     */
    private void initContent() {
        mMenuRecyclerView = findViewById(R.id.rv_content);
        //LinearLayoutManager
        mMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 为mRecyclerView设置Item菜单创建器。
        mMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);

        // 为mRecyclerView的Item的Menu点击做个响应。
        mMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mMenuRecyclerView.setAdapter(mAdapter = new OutLinePaperAdapter());
    }

    @Override
    protected void initData() {
        // Grouping example: rows A(m1), B(m1), C(m2) give mDatas [H(m1), H(m2)] and a map of m1 to
        // [A, B] and m2 to [C]. The list therefore starts with every group collapsed.
        List<DownExam> downExams = app.getDaoSession().getDownExamDao().loadAll();
        for (DownExam downExam : downExams) {
            if (mMapDatas.get(downExam.getMockBaseId()) == null) {
                ArrayList<DownExam> exams = new ArrayList<>();
                exams.add(downExam);
                mMapDatas.put(downExam.getMockBaseId(), exams);
                mDatas.add(new ExamPaperEntity.PayloadBean(downExam.getMockBaseId(), downExam.getMockName()));
            } else {
                mMapDatas.get(downExam.getMockBaseId()).add(downExam);
            }
        }
        //显示暂无数据
        if (mDatas.size() == 0) {
            showNotData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(OutLinePaperActivity.this);
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_outline_paper;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    //删除点击以及菜单创建
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            // Adapter positions index mDatas directly, because getItemCount is mDatas.size().
            int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();
            // 第一个菜单项：删除
            if (menuPosition == 0) {
                // The cast holds because only TYPE_INNER rows get a menu, and those rows are
                // DownExam objects.
                final DownExam downExam = (DownExam) mDatas.get(adapterPosition);
                //删除数据库数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        app.getDaoSession().getDownExamDao().delete(downExam);
                        // Uses the same unitId$year key that the unit click reads from, so the
                        // unit's stored question list goes along with the unit.
                        SPOutlineUtils.remove(mContext, downExam.getUnitId() + "$" + downExam.getYear());
                        // Loads every note and deletes each one whose unit id matches; the year is
                        // not compared here.
                        List<OutLineNote> outLineNotes = app.getDaoSession().getOutLineNoteDao().loadAll();
                        for (OutLineNote note : outLineNotes) {
                            if (downExam.getUnitId().equals(note.getUnitId())) {
                                app.getDaoSession().getOutLineNoteDao().delete(note);
                            }
                        }
                    }
                }).start();

                // The unit is taken out of the map first, so the header rebind below shows the
                // lowered count. The list update runs on the calling thread and does not wait for
                // the database thread.
                mMapDatas.get(downExam.getMockBaseId()).remove(downExam);
                mDatas.remove(adapterPosition);
                mAdapter.notifyItemRemoved(adapterPosition);
                // The group's header sits above its units; it is rebound to show the new count.
                int header = adapterPosition - 1;
                // The scan starts at the row that was above the removed one, and walks up until it
                // reaches a header bean. Example: in [H1, A, B, H2], deleting B at 2 checks A at 1
                // and then H1 at 0, and rebinds row 0 so it shows 1单元.
                while (!(mDatas.get(header) instanceof ExamPaperEntity.PayloadBean)) {
                    header--;
                }
                mAdapter.notifyItemChanged(header);
            }
        }
    };

    // 菜单创建器。
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Header rows get no menu items, so swiping a header reveals nothing.
            if (viewType == TYPE_INNER) {
                // The button width comes from the item_height dimension, and the height matches
                // the row.
                int width = getResources().getDimensionPixelSize(R.dimen.item_height);
                // MATCH_PARENT 自适应高度，保持和内容一样高。
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                        .setBackgroundColor(Color.RED)
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setTextSize(14)
                        .setHeight(height)
                        .setWidth(width);
                swipeRightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧菜单。
            }
        }
    };

    class OutLinePaperAdapter extends RecyclerView.Adapter {

        /**
         * Inflates the header layout for TYPE_OUTTER and the unit layout for every other type;
         * onCreateViewHolder wraps the view in the matching holder.
         */
        public View onCreateContentView(ViewGroup parent, int viewType) {
            return viewType == TYPE_OUTTER ?
                    LayoutInflater.from(mContext).inflate(R.layout.item_outlinepaper_new, parent, false)
                    : LayoutInflater.from(mContext).inflate(R.layout.item_outlinepaper_inner_new, parent, false);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View realContentView = onCreateContentView(parent, viewType);
            return viewType == TYPE_OUTTER ?
                    new OutLinePaperViewHolder(realContentView)
                    : new OutLinePaperInnerViewHolder(realContentView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_OUTTER) {
                final OutLinePaperViewHolder viewHolder = (OutLinePaperViewHolder) holder;
                //设置bean
                final ExamPaperEntity.PayloadBean bean = (ExamPaperEntity.PayloadBean) mDatas.get(position);
                viewHolder.tv_item_title.setText(bean.mockName);

                //根据mockBaseId查mMapDatas
                ArrayList<DownExam> exams = mMapDatas.get(bean.mockBaseId);
                if (exams != null) {
                    // The count comes from the map, so it shows all units in the group even while
                    // the group is collapsed.
                    viewHolder.tv_all.setText(exams.size() + "单元");
                }
                ((OutLinePaperViewHolder) holder).iv_point.setImageResource(mPointImgRess[(position + 1) % 4]);
                //设置箭头图片样式
                if (bean.isExpand) {
                    viewHolder.iv_expand_flag.setVisibility(View.VISIBLE);
                    viewHolder.iv_flag.setImageResource(R.drawable.icon_expand_up);
                } else {
                    viewHolder.iv_expand_flag.setVisibility(View.INVISIBLE);
                    viewHolder.iv_flag.setImageResource(R.drawable.icon_expand_down);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group is read again at click time, so deletions made after this row
                        // was bound are taken into account.
                        ArrayList<DownExam> exams = mMapDatas.get(bean.mockBaseId);
                        if (bean.isExpand) {
                            //没有子项时只重置展开状态
                            if (exams == null) {
                                bean.isExpand = false;
                            } else {
                                if (exams != null) {
                                    for (DownExam downExam : exams) {
                                        // Each unit is removed from mDatas by equality, then the
                                        // whole list is rebound, because every later row shifts
                                        // position.
                                        mDatas.remove(downExam);
                                    }
                                }
                                notifyDataSetChanged();
                                //修改箭头图片
                                viewHolder.iv_flag.setImageResource(R.drawable.icon_expand_down);
                                viewHolder.iv_expand_flag.setVisibility(View.INVISIBLE);
                                bean.isExpand = false;
                            }
                        } else {
                            //展开
                            mDatas.addAll(holder.getAdapterPosition() + 1, exams);
                            // The units were inserted after the header's current adapter position
                            // rather than the bound position, so shifts caused by other groups
                            // opening or closing are taken into account.
                            notifyDataSetChanged();
                            //修改箭头图片
                            viewHolder.iv_flag.setImageResource(R.drawable.icon_expand_up);
                            viewHolder.iv_expand_flag.setVisibility(View.VISIBLE);
                            // The expand state lives on the bean, so onBindViewHolder can restore
                            // the right arrow when the row is rebound.
                            bean.isExpand = true;
                        }
                    }
                });
            } else {
                //处理内层
                OutLinePaperInnerViewHolder viewHolder = (OutLinePaperInnerViewHolder) holder;
                viewHolder.tv_item_title.setText(((DownExam) mDatas.get(position)).getUnitName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current position is read at click time because expanding, collapsing
                        // or deleting can shift this row after it was bound. The position is
                        // NO_POSITION while the holder is being removed.
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        //单元id和年份组成的key
                        String key = ((DownExam) mDatas.get(currentPosition)).getUnitId() + "$" + ((DownExam) mDatas.get(currentPosition)).getYear();
                        //从SP里面读出事件数据
                        mEventDatas = (List<TestQuestionEntity.PayloadBean>) SPOutlineUtils.readObject(mContext, key, null);
                        //核心 跳转做题
                        Intent intent = new Intent(mContext, DoExercise_ExamModelActivity.class);
                        intent.putExtra("INTENT_EXTRA_EXAM_LOCAL", true);
                        intent.putExtra("INTENT_EXTRA_EXAM_ID", ((DownExam) mDatas.get(currentPosition)).getUnitId());
                        // mEventDatas is set before the new screen starts, so the onStop that
                        // follows this activity being covered posts this unit's list.
                        startActivity(intent);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * 处理内层和外层item布局
         *
         * @param position
         * @return
         */
        @Override
        public int getItemViewType(int position) {
            // The row type depends only on the class of the element: a header bean or a DownExam.
            return mDatas.get(position) instanceof ExamPaperEntity.PayloadBean ? TYPE_OUTTER : TYPE_INNER;
        }


        class OutLinePaperViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_point;
            TextView tv_item_title;
            TextView tv_all;
            ImageView iv_expand_flag;
            ImageView iv_flag;

            public OutLinePaperViewHolder(View itemView) {
                super(itemView);
                iv_point = itemView.findViewById(R.id.iv_point);
                tv_item_title = itemView.findViewById(R.id.tv_item_title);
                tv_all = itemView.findViewById(R.id.tv_all);
                iv_expand_flag = itemView.findViewById(R.id.iv_expand_flag);
                iv_flag = itemView.findViewById(R.id.iv_flag);
            }
        }

        class OutLinePaperInnerViewHolder extends RecyclerView.ViewHolder {
            TextView tv_item_title;

            public OutLinePaperInnerViewHolder(View itemView) {
                super(itemView);
                tv_item_title = itemView.findViewById(R.id.tv_item_title);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        //发送事件数据
        if (mEventDatas != null) {
            // mEventDatas is never cleared, so every later stop posts the last list that was read
            // again.
            EventBus.getDefault().post(mEventDatas);
        }
    }
}
