/*
 * Shows a mixed list of mock papers, units or chapters as clickable rows in one shared row layout,
 * taking each row's title from whichever of three payload types the element is. Mock-paper rows
 * also get a lock icon and a share notice unless a value is stored under that paper's mockBaseId
 * or setOverBuy(true) was called. Unit and chapter rows always keep the arrow. Taps pass only the
 * position, so the listener has to look the element up in the same list.
 */
package com.zalnoza.medicinejd.project.questionbank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.entity.result.EasyErrorEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.ExamPaperEntity;
import com.zalnoza.medicinejd.project.questionbank.entity.result.ExamPaperUnitEntity;
import com.zalnoza.medicinejd.utils.SPUtils;

import java.util.ArrayList;

public class ExamPaperAdapter extends RecyclerView.Adapter<ExamPaperAdapter.SimpleViewHolder> {


    /**
     * Untyped list that may mix the three payload types; an element of any other type still gets a
     * row, but its title is not set here.
     */
    ArrayList mDatas;
    Context mContext;
    OnRVItemClickListener mListener;
    /**
     * When true, no mock-paper row is shown locked, whatever is stored; it only affects rows bound
     * after the change.
     */
    boolean isOverBuy = false;

    public void setOverBuy(boolean overBuy) {
        isOverBuy = overBuy;
    }

    public ExamPaperAdapter(ArrayList datas, Context mContext) {
        mDatas = datas;
        this.mContext = mContext;
    }


    public void setOnRvItemClickListener(OnRVItemClickListener listener) {

        mListener = listener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SimpleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_groupexam_unit, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Object ob = mDatas.get(position);
        // Reset to the unlocked look first, because holders are recycled and a previously locked
        // row reused for a unit or chapter would otherwise keep the lock.
        holder.tv_share_notify.setVisibility(View.GONE);
        holder.iv_flag.setImageResource(R.drawable.icon_exam_centent_arrow_right);
        if (ob instanceof ExamPaperEntity.PayloadBean) {
            holder.title.setText(((ExamPaperEntity.PayloadBean) ob).mockName);
            String result = SPUtils.getInstance("timingedu").getString(((ExamPaperEntity.PayloadBean) ob).mockBaseId);
            // Locked only when both hold: nothing or an empty string is stored for this
            // mockBaseId, and no override is set. For example, a stored value or isOverBuy true
            // gives the plain arrow.
            if (TextUtils.isEmpty(result) && !isOverBuy) {
                holder.tv_share_notify.setVisibility(View.VISIBLE);
                holder.iv_flag.setImageResource(R.drawable.icon_share_lock);
            } else {
                holder.tv_share_notify.setVisibility(View.GONE);
                holder.iv_flag.setImageResource(R.drawable.icon_exam_centent_arrow_right);
            }
        } else if (ob instanceof ExamPaperUnitEntity.PayloadBean) {
            holder.title.setText(((ExamPaperUnitEntity.PayloadBean) ob).unitName);
        } else if (ob instanceof EasyErrorEntity.PayloadBean) {
            holder.title.setText(((EasyErrorEntity.PayloadBean) ob).chapterName);
        }

        // The listener receives the position captured at bind time, not the holder's current
        // adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView title, tv_share_notify;
        ImageView iv_flag;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            tv_share_notify = itemView.findViewById(R.id.tv_share_notify);
            iv_flag = itemView.findViewById(R.id.iv_flag);

        }
    }

}
