/*
 * Shows the cached-video screen. Each load reads every VedioDown record from the DAO session and
 * splits them into unfinished downloads and finished ones grouped by resource ID. They render
 * through a vlayout DelegateAdapter as one summary row followed by one row per finished resource.
 * Both inner adapters read the activity's three collections directly, so initData must refill them
 * before it rebuilds and notifies the adapter. The activity registers with EventBus in initView
 * and unregisters in onDestroy; a VedioCompeteEntity event reruns initData on the main thread.
 * Tapping the summary row opens VedioDowningActivity and tapping a resource row opens
 * VedioOverDownActivity, each with its records wrapped in an IntentDownEntity.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalnoza.entity.VedioDown;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.project.video.entity.eventbus.VedioCompeteEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.IntentDownEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VedioDownActivity extends BaseActivity {

    /**
     * Child adapters now attached to mAdapter, kept so initData can remove exactly these before
     * adding fresh ones.
     */
    ArrayList<DelegateAdapter.Adapter> mAdapters = new ArrayList<>();
    DelegateAdapter mAdapter;
    RecyclerView mRVContent;
    /**
     * One header per distinct resource ID that has at least one finished record, in the order the
     * first such record was loaded; its positions are the rows of VedioOverDownAdapter.
     */
    ArrayList<ClassAndResVedio> mOverDownDatas = new ArrayList<>();
    /**
     * Finished records keyed by resource ID. Every key here has a matching header in
     * mOverDownDatas, which row binding relies on when it calls get(bean.resId) without a null
     * check.
     */
    HashMap<String,ArrayList<VedioDown>> mOverDownStore = new HashMap<>();
    /**
     * Records not yet marked done; only the count is shown here, and the whole list is handed to
     * the downloading screen.
     */
    ArrayList<VedioDown> mDowningDatas = new ArrayList<>();

    @Override
    protected int getContentResId() {
        return R.layout.act_vedio_down;
    }

    @Override
    protected void initView() {
        // Pairs with the unregister in onDestroy; without it onMessageEvent never fires and the
        // lists stay stale after a download finishes or is deleted.
        EventBus.getDefault().register(this);
        StatusBarUtil.setStatusBarBgDrawable(this,R.drawable.shape_bg_statusbar_main_color);
        mRVContent = findViewById(R.id.rv_content);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(mContext);
        mRVContent.setLayoutManager(virtualLayoutManager);
        mAdapter = new DelegateAdapter(virtualLayoutManager);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText("缓存视频");

        //数据重复加载，先清空
        mOverDownDatas.clear();
        mDowningDatas.clear();
        mOverDownStore.clear();

        // Grouping example: records A (res R1, done), B (res R2, not done), C (res R1, done) give
        // mOverDownDatas [R1], mOverDownStore {R1: [A, C]} and mDowningDatas [B].
        List<VedioDown> vedioDowns = app.getDaoSession().getVedioDownDao().loadAll();
        for (VedioDown bean:vedioDowns){
            if (bean.getIsDone()) {
                //是否已经下载完成
                ArrayList<VedioDown> downs = mOverDownStore.get(bean.getResID());
                // The first finished record of a resource creates both its group list and its
                // header, so the row's class and resource names come from that first record only.
                if (downs == null){
                    downs = new ArrayList<>();
                    ClassAndResVedio classAndResVedio = new ClassAndResVedio();
                    classAndResVedio.classId = bean.getClassId();
                    classAndResVedio.className = bean.getClassName();
                    classAndResVedio.resId = bean.getResID();
                    classAndResVedio.resName = bean.getResName();
                    mOverDownDatas.add(classAndResVedio);
                    downs.add(bean);
                    mOverDownStore.put(bean.getResID(),downs);
                }else {
                    downs.add(bean);
                }
            }else {
                mDowningDatas.add(bean);
            }
        }

        // Dropping the old child adapters before adding new ones keeps the screen at exactly two
        // sections when initData reruns from an event.
        mAdapter.removeAdapters(mAdapters);
        mAdapters.clear();
        mAdapters.add(new VedioDowningPreAdapter());
        mAdapters.add(new VedioOverDownAdapter());
        mAdapter.addAdapters(mAdapters);
        mRVContent.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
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

    /**
     * Single-row section with the unfinished count; getItemCount is fixed at 1, so the row shows
     * even when the count is zero.
     */
    class VedioDowningPreAdapter extends DelegateAdapter.Adapter<VedioDowningPreAdapter.VedioDowningPreViewHolder> {

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public VedioDowningPreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VedioDowningPreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vedio_downingpre, parent, false));
        }

        @Override
        public void onBindViewHolder(VedioDowningPreViewHolder holder, int position) {
            holder.tv_downing_num.setText(String.valueOf(mDowningDatas.size()));

            holder.ll_goto_downing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing unfinished, a toast replaces opening an empty downloading
                    // screen.
                    if (mDowningDatas.size() == 0) {
                        ToastUtil.ToastShort(mContext, "没有正在下载的文件");
                    } else {
                        Intent intent = new Intent(mContext, VedioDowningActivity.class);
                        intent.putExtra("INTENT_EXTRA_DOWNING_DATAS", new IntentDownEntity(mDowningDatas));
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class VedioDowningPreViewHolder extends RecyclerView.ViewHolder {

            LinearLayout ll_goto_downing;
            TextView tv_downing_num;

            public VedioDowningPreViewHolder(View itemView) {
                super(itemView);
                ll_goto_downing = itemView.findViewById(R.id.ll_goto_downing);
                tv_downing_num = itemView.findViewById(R.id.tv_downing_num);
            }
        }
    }

    /**
     * One row per finished resource: position indexes mOverDownDatas, and the count, size and
     * click target come from mOverDownStore under the same resource ID.
     */
    class VedioOverDownAdapter extends DelegateAdapter.Adapter<VedioOverDownAdapter.VedioOverDownViewHolder> {

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        public VedioOverDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VedioOverDownViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_overdown, parent, false));
        }

        @Override
        public void onBindViewHolder(VedioOverDownViewHolder holder, int position) {
            final ClassAndResVedio bean = mOverDownDatas.get(position);
            holder.tv_name.setText(bean.className + "--" + bean.resName);
            holder.tv_vedio_num.setText(String.valueOf(mOverDownStore.get(bean.resId).size()) + "课件");

            // Sizes are summed in bytes and shown as whole megabytes by integer division, e.g.
            // 3,000,000 + 2,500,000 = 5,500,000 bytes → 5M.
            long totalSize = 0;
            for (VedioDown vedioDown:mOverDownStore.get(bean.resId)){
                totalSize += vedioDown.getTotalSize();
            }

            holder.tv_total_size.setText(totalSize / 1024 / 1024 + "M");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VedioOverDownActivity.class);
                    intent.putExtra("INTENT_EXTRA_OVERDOWN_DATAS",new IntentDownEntity(mOverDownStore.get(bean.resId)));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mOverDownDatas.size();
        }

        class VedioOverDownViewHolder extends RecyclerView.ViewHolder {

            TextView tv_name;
            TextView tv_vedio_num;
            TextView tv_total_size;


            public VedioOverDownViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_vedio_num = itemView.findViewById(R.id.tv_vedio_num);
                tv_total_size = itemView.findViewById(R.id.tv_total_size);
            }
        }
    }

    /**
     * Runs on the main thread because initData rebuilds the RecyclerView adapter; each event
     * reloads everything from the database rather than patching the lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VedioCompeteEntity event) {
        if (event != null) {
            L.Li("==================刷新界面============");
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Header data for one finished-resource row, copied from the first finished record of that
     * resource.
     */
    public static class ClassAndResVedio{
        public String classId;
        public String className;
        public String resId;
        public String resName;
    }
}
