/*
 * Shows the completed video downloads handed over in the intent and lets the user pick rows to
 * delete or tap a row to play it locally. initView builds the list around an inner adapter that
 * reads mDatas and the isManager flag, and initData fills mDatas once. onClick handles the back
 * button, the manage toggle, select-all and delete. Selection is held in two places that must
 * agree: each item's isSelect flag, which drives the checkboxes, and mWillDeleteDatas, which
 * drives deletion. Deleting removes the stored record, the local file and the list row, then posts
 * a VedioCompeteEntity on the default EventBus.
 */
package com.zalnoza.medicinejd.project.video.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalnoza.dao.VedioDownDao;
import cn.zalnoza.entity.VedioDown;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseActivity;
import com.zalnoza.medicinejd.project.video.entity.eventbus.VedioCompeteEntity;
import com.zalnoza.medicinejd.project.video.entity.normal.IntentDownEntity;
import com.zalnoza.medicinejd.utils.L;
import com.zalnoza.medicinejd.utils.StatusBarUtil;
import com.zalnoza.medicinejd.utils.ToastUtil;
import com.zalnoza.medicinejd.view.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 已完成下载
 */

public class VedioOverDownActivity extends BaseActivity {

    /**
     * Items shown in the list, in the order the intent delivered them; the adapter reads positions
     * straight from here.
     */
    ArrayList<VedioDown> mDatas=new ArrayList<>();

    /**
     * Items marked for deletion; the checkbox listener and the select-all branch keep it in step
     * with each item's isSelect flag.
     */
    ArrayList<VedioDown> mWillDeleteDatas=new ArrayList<>();

    RecyclerView mRVContet;

    VedioOverDownAdapter mAdapter;

    TextView mTVRight;

    LinearLayout mLLBottomOperation;

    TextView mTVSelectAll;

    TextView mTVDelete;

    /**
     * True while the bottom operation bar and the row checkboxes are shown; onBindViewHolder reads
     * it on every bind.
     */
    boolean isManager;

    /**
     * Flipped only by the select-all button, so the next press chooses between marking every item
     * and clearing every mark.
     */
    boolean isSelectAll;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarBgDrawable(VedioOverDownActivity.this,R.drawable.shape_bg_statusbar_main_color);
        ((TextView)findViewById(R.id.tv_title)).setText("已完成的下载");
        mTVRight=findViewById(R.id.tv_right);
        mTVRight.setText("管理");
        mTVRight.setVisibility(View.VISIBLE);
        mRVContet=findViewById(R.id.rv_content);
        mRVContet.setLayoutManager(new LinearLayoutManager(mContext));
        mRVContet.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The adapter is created here so that initData can call notifyDataSetChanged on it.
        mRVContet.setAdapter(mAdapter=new VedioOverDownAdapter());
        mLLBottomOperation=findViewById(R.id.ll_bottom_operation);
        mTVSelectAll=findViewById(R.id.tv_select_all);
        mTVDelete=findViewById(R.id.tv_delete);
    }

    @Override
    protected void initData() {
        IntentDownEntity entity= (IntentDownEntity) getIntent().getSerializableExtra("INTENT_EXTRA_OVERDOWN_DATAS");
        ArrayList<VedioDown> vedioDowns=entity.mDatas;
        // A null list and an empty list both only show a toast, which leaves the list empty and
        // the section title unset.
        if(vedioDowns==null){
            ToastUtil.ToastShort(mContext,"未知错误");
        }else if(vedioDowns.size()==0){
            ToastUtil.ToastShort(mContext,"未知错误");
        }else {
            mDatas.addAll(vedioDowns);
            mAdapter.notifyDataSetChanged();
            ((TextView)findViewById(R.id.tv_this_title)).
                    setText(vedioDowns.get(0).getClassName() + "--" + vedioDowns.get(0).getResName());

        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVRight.setOnClickListener(this);
        mTVSelectAll.setOnClickListener(this);
        mTVDelete.setOnClickListener(this);
    }

    @Override
    protected int getContentResId() {
        return R.layout.act_vedio_overdown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            // Toggling manage mode needs a full refresh so that every bound row shows or hides its
            // checkbox.
            case R.id.tv_right:
                if(isManager){
                    mLLBottomOperation.setVisibility(View.GONE);
                    mTVRight.setText("管理");
                    isManager=false;
                }else{
                    mLLBottomOperation.setVisibility(View.VISIBLE);
                    isManager=true;
                    mTVRight.setText("完成");
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_select_all:
                // The list is cleared first so select-all never adds duplicates; after a deselect
                // it stays empty, and after a select it holds every item.
                mWillDeleteDatas.clear();
                if(isSelectAll){
                    for (VedioDown vedioDown : mDatas) {
                        vedioDown.isSelect=false;
                    }
                    isSelectAll=false;
                }else{
                    for (VedioDown vedioDown : mDatas) {
                        vedioDown.isSelect=true;
                    }
                    mWillDeleteDatas.addAll(mDatas);
                    isSelectAll=true;
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                // With nothing selected, no record, file or event is touched.
                if(mWillDeleteDatas.size()==0){
                    ToastUtil.ToastShort(mContext,"您还未选择，要删除的文件");
                    return;
                }
                for (VedioDown vedioDown : mWillDeleteDatas) {
                    // The stored record is found by video id, and only the first match is deleted;
                    // with no match, the file and the list row are still removed.
                    List<VedioDown> remove = app.getDaoSession().getVedioDownDao().queryBuilder().where(VedioDownDao.Properties.VedioId.
                            eq(vedioDown.getVedioId())).list();
                    if(remove.size()>0){
                        app.getDaoSession().getVedioDownDao().delete(remove.get(0));
                    }
                    // The path is the item's stored location, and the file is deleted only if it
                    // exists.
                    File file = new File(vedioDown.getLocationurl());
                    if(file.exists()){
                        file.delete();
                    }
                    // The loop walks mWillDeleteDatas rather than mDatas, so removing from mDatas
                    // here does not disturb the iteration.
                    mDatas.remove(vedioDown);
                }
                mWillDeleteDatas.clear();

                mAdapter.notifyDataSetChanged();
                // The event lets other EventBus subscribers react once the deletions are done.
                EventBus.getDefault().post(new VedioCompeteEntity());
                break;
        }
    }


    /**
     * The adapter reads the activity's mDatas, isManager and mWillDeleteDatas directly rather than
     * holding its own copies.
     */
    class VedioOverDownAdapter extends RecyclerView.Adapter<VedioOverDownAdapter.VedioOverDownViewHolder>{

        @Override
        public VedioOverDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VedioOverDownViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vedio_overdown,parent,false));
        }

        @Override
        public void onBindViewHolder(final VedioOverDownViewHolder holder, int position) {
            final VedioDown vedioDown=mDatas.get(position);
            holder.tv_name.setText(vedioDown.getName());
            holder.tv_teacher.setText("讲师："+vedioDown.getTeacher());
            // The size is whole megabytes by integer division, for example 5,242,880 bytes gives
            // "5M" and 1,048,575 bytes gives "0M".
            L.Li(holder.tv_size+"================"+vedioDown.getTotalSize());
            // When the total size is null, the size text is cleared, since a reused row may still
            // show another item's size.
            if(vedioDown.getTotalSize()!=null)
            holder.tv_size.setText(vedioDown.getTotalSize().intValue()/1024/1024+"M");
            else
            holder.tv_size.setText("");
            // Checkboxes appear only in manage mode.
            if(isManager){
                holder.cb_select.setVisibility(View.VISIBLE);
            }else{
                holder.cb_select.setVisibility(View.GONE);
            }
            // The checked state comes from isSelect, which the select-all button and the box's own
            // clicks set.
            holder.cb_select.setChecked(vedioDown.isSelect);
            // The listener is set again on every bind so it captures the item now at this
            // position, not the one a recycled row last showed.
            holder.cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vedioDown.isSelect=holder.cb_select.isChecked();
                    if(vedioDown.isSelect){
                        mWillDeleteDatas.add(vedioDown);
                    }else{
                        mWillDeleteDatas.remove(vedioDown);
                    }
                }
            });
            // A row tap opens local playback with the item's stored path, in manage mode as well.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,PlayLocalActivity.class);
                    intent.putExtra("INTENT_EXTRA_LOCAL_PAHT",vedioDown.getLocationurl());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Caches the row's checkbox and three text views so binding does not search the layout
         * again.
         */
        class VedioOverDownViewHolder extends RecyclerView.ViewHolder{

            CheckBox cb_select;

            TextView tv_name;

            TextView tv_size;

            TextView tv_teacher;

            public VedioOverDownViewHolder(View itemView) {
                super(itemView);
                cb_select=itemView.findViewById(R.id.cb_select);
                tv_name=itemView.findViewById(R.id.tv_name);
                tv_size=itemView.findViewById(R.id.tv_size);
                tv_teacher=itemView.findViewById(R.id.tv_teacher);
            }
        }
    }
}
