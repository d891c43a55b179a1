/*
 * Supplies one vlayout section that lists exam-paper units in a single column, each row showing
 * the unit name and either a checkbox or an arrow. A unit's isEdit picks between the checkbox look
 * and the arrow look, and its isSelect drives the checkbox. A checkbox tap writes the new state
 * back into the unit before the checkbox listener is told, so the list keeps the selection across
 * rebinds. Row taps go separately to the item listener.
 */
package com.zalnoza.medicinejd.project.questionbank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.entity.result.ExamPaperUnitEntity;

import java.util.ArrayList;

public class UnitAdapter extends DelegateAdapter.Adapter<UnitAdapter.UnitViewHolder> {
    OnRVItemClickListener mListener;

    public void setOnRvItemClickListener(OnRVItemClickListener listener) {

        mListener = listener;
    }
    /**
     * Called only after the unit's isSelect has been updated, so it can read the list or use the
     * state it is passed.
     */
    OnCheckBoxClickListener mCheckBoxClickListener;

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {

        mCheckBoxClickListener = listener;
    }

    public UnitAdapter(ArrayList<ExamPaperUnitEntity.PayloadBean> data, Context context) {
        mContext = context;
        mDatas = data;
    }

    ArrayList<ExamPaperUnitEntity.PayloadBean> mDatas;
    Context mContext;

    /**
     * A plain linear helper, so this section's rows stack one per unit.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper_unit, parent, false));
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, final int position) {
        holder.title.setText(mDatas.get(position).unitName);
        // The checkbox follows the unit's isSelect on every bind, so a recycled or refreshed row
        // shows the selection the screen actually holds.
        holder.cb_isdown.setChecked(mDatas.get(position).isSelect);
        // Edit mode swaps the arrow for the checkbox. With isEdit false the checkbox is hidden but
        // is still set from isSelect above.
        if (mDatas.get(position).isEdit) {
            holder.cb_isdown.setVisibility(View.VISIBLE);
            holder.iv_arrow.setVisibility(View.GONE);
        } else {
            holder.cb_isdown.setVisibility(View.GONE);
            holder.iv_arrow.setVisibility(View.VISIBLE);

        }


        holder.cb_isdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself when onClick runs, so isChecked() gives
                // the new state.
                mDatas.get(position).isSelect = ((CheckBox) v).isChecked();
                if (mCheckBoxClickListener != null) {
                    mCheckBoxClickListener.onClick(((CheckBox) v).isChecked(), position);
                }


            }
        });
        // Fires for taps on the row in both modes, independent of the checkbox listener.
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

    class UnitViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox cb_isdown;
        View iv_arrow;

        public UnitViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            cb_isdown = itemView.findViewById(R.id.cb_isdown);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Receives the checkbox's new checked state and the position captured at bind time.
     */
    public interface OnCheckBoxClickListener {
        void onClick(boolean isCheck, int postion);
    }
}
