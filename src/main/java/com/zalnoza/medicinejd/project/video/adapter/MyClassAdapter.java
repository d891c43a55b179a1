/*
 * RecyclerView adapter that shows the caller's list of MyClassEntity.PayloadBean items as
 * item_myclass rows: cover image through Glide, name, course type and teacher. It reads the list
 * passed to the constructor directly, so the caller changes that list and then notifies the
 * adapter. Row clicks pass the position to the listener from setOnRVItemClickListener, which may
 * be set at any time.
 */
package com.zalnoza.medicinejd.project.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.video.entity.result.MyClassEntity;

import java.util.ArrayList;

/**
 * 我的课程列表：封面、名称、专业、讲师
 */
public class MyClassAdapter extends RecyclerView.Adapter<MyClassAdapter.MyClassViewHolder> {

    Context mContext;
    ArrayList<MyClassEntity.PayloadBean> mDatas;
    OnRVItemClickListener mListener;

    public MyClassAdapter(Context context, ArrayList<MyClassEntity.PayloadBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setOnRVItemClickListener(OnRVItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public MyClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyClassViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_myclass, parent, false));
    }

    @Override
    public void onBindViewHolder(MyClassViewHolder holder, final int position) {
        MyClassEntity.PayloadBean bean = mDatas.get(position);
        // Glide shows the placeholder drawable while the cover at pic1 loads.
        Glide.with(mContext).load(bean.pic1).placeholder(R.drawable.icon_placeholder_img).into(holder.iv_cover);
        holder.tv_name.setText(bean.name);
        holder.tv_course_type.setText(bean.courseTypeName);
        // Uses plain concatenation, so a null teacher shows the word null after the prefix.
        holder.tv_teacher.setText("讲师：" + bean.teacher);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still receives clicks.
                if (mListener != null) {
                    // The position is the one captured when this row was last bound.
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the four views, looked up once per inflated row.
     */
    class MyClassViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_name, tv_course_type, tv_teacher;

        public MyClassViewHolder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_course_type = itemView.findViewById(R.id.tv_course_type);
            tv_teacher = itemView.findViewById(R.id.tv_teacher);
        }
    }
}
