/*
 * RecyclerView adapter for the caller's list of VedioEntity.PayloadBean classes, shown as
 * item_select_courseclass rows. Each row shows a cover, name, teacher, a price or an
 * already-bought mark, and the buyer count. The course type text is one value shared by all rows,
 * set through setCourseTypeName. Row clicks pass the bound position to an optional listener.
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
import com.zalnoza.medicinejd.project.video.entity.result.VedioEntity;

import java.util.ArrayList;

/**
 * 选课中心的班次列表：封面、名称、专业、讲师、价格或已购买、购买人数
 */
public class SelectCourseClassAdapter extends RecyclerView.Adapter<SelectCourseClassAdapter.ClassViewHolder> {

    Context mContext;
    ArrayList<VedioEntity.PayloadBean> mDatas;
    String mCourseTypeName;
    OnRVItemClickListener mListener;

    public SelectCourseClassAdapter(Context context, ArrayList<VedioEntity.PayloadBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setCourseTypeName(String courseTypeName) {
        mCourseTypeName = courseTypeName;
        // Rebinds every row because each one displays the shared course type name.
        notifyDataSetChanged();
    }

    public void setOnRVItemClickListener(OnRVItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_courseclass, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, final int position) {
        VedioEntity.PayloadBean bean = mDatas.get(position);
        Glide.with(mContext).load(bean.pic1).placeholder(R.drawable.icon_placeholder_img).into(holder.iv_cover);
        holder.tv_name.setText(bean.name);
        // Null until setCourseTypeName is called, and TextView shows null text as empty.
        holder.tv_course_type.setText(mCourseTypeName);
        holder.tv_teacher.setText("讲师：" + bean.teacher);
        // Bought rows show 已购买, and other rows show ¥ plus the price; for example, a price of 199
        // gives ¥199.
        holder.tv_price.setText(bean.isAlreadyBuy ? "已购买" : "¥" + bean.price);
        // The count comes first, then the suffix; for example, buyTimes 12 gives 12人购买.
        holder.tv_buy_num.setText(bean.buyTimes + "人购买");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so the listener may be set after binding.
                if (mListener != null) {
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
     * Holds the six views, looked up once per inflated row.
     */
    class ClassViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_name, tv_course_type, tv_teacher, tv_price, tv_buy_num;

        public ClassViewHolder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_course_type = itemView.findViewById(R.id.tv_course_type);
            tv_teacher = itemView.findViewById(R.id.tv_teacher);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_buy_num = itemView.findViewById(R.id.tv_buy_num);
        }
    }
}
