/*
 * Renders an answer-sheet grid with one cell per question, numbered from 1, putting a flag on the
 * cell at currentPosition and colouring every cell by its state. In practice mode (isExam false) a
 * done question shows red or green by correctness and an undone one grey. In exam mode only done
 * versus undone shows, as green or grey, so correctness stays hidden. A question with one
 * groupExamInfo entry is judged from that entry, and one with several from its own isDones list
 * and isRight.
 */
package com.zalnoza.medicinejd.project.questionbank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.listener.OnRVItemClickListener;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;
import com.zalnoza.medicinejd.utils.L;

import java.util.List;

public class QuestionKeyAdapter extends RecyclerView.Adapter<QuestionKeyAdapter.QuestionKeyViewHolder> {
    OnRVItemClickListener mListener;


    public void setOnRvItemClickListener(OnRVItemClickListener listener) {

        mListener = listener;
    }


    Context mContext;
    List<TestQuestionEntity.PayloadBean> mDatas;
    boolean isExam;
    /**
     * Index of the question being viewed. It is set only in the constructor, so the flag cannot
     * move without a new adapter.
     */
    int currentPosition;

    public QuestionKeyAdapter(Context context, List<TestQuestionEntity.PayloadBean> datas, boolean isExam, int currentPosition) {
        this.mContext = context;
        this.mDatas = datas;
        this.isExam = isExam;
        this.currentPosition = currentPosition;
    }

    @Override
    public QuestionKeyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new QuestionKeyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_question_key, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(QuestionKeyViewHolder holder, final int position) {

        if (position == currentPosition) {
            holder.iv_flag.setVisibility(View.VISIBLE);
        } else {
            holder.iv_flag.setVisibility(View.INVISIBLE);

        }
        TestQuestionEntity.PayloadBean questionBean = mDatas.get(position);
        holder.tv_key_index.setText(String.valueOf(position + 1));
        int textColorValue;
        int backGroud;
        // Reading entry 0 here means every question must carry at least one groupExamInfo entry,
        // or binding throws before any colour is chosen.
        L.Li(questionBean.groupExamInfo.get(0).isRight + "==========isRight===========");

        if (!isExam) {
            // A single entry is judged directly from its own isDone and isRight flags.
            if (questionBean.groupExamInfo.size() == 1) {

                if (questionBean.groupExamInfo.get(0).isDone) {
                    if (!questionBean.groupExamInfo.get(0).isRight) {
                        textColorValue = Color.parseColor("#fe484a");
                        backGroud = R.drawable.icon_question_key_error;
                    } else {
                        textColorValue = Color.parseColor("#71d7ca");
                        backGroud = R.drawable.icon_question_key_right;
                    }
                } else {
                    textColorValue = Color.parseColor("#999999");
                    backGroud = R.drawable.icon_question_key_normal;
                }


            } else {

                // With several entries, one done flag is enough to judge the whole question, and
                // the colour then comes from the question-level isRight rather than from the
                // entries.
                if (questionBean.isDones.contains(true)) {
                    if (!questionBean.isRight) {
                        textColorValue = Color.parseColor("#fe484a");
                        backGroud = R.drawable.icon_question_key_error;
                    } else {
                        textColorValue = Color.parseColor("#71d7ca");
                        backGroud = R.drawable.icon_question_key_right;
                    }
                } else {
                    textColorValue = Color.parseColor("#999999");
                    backGroud = R.drawable.icon_question_key_normal;
                }


            }
        } else {
            if (questionBean.groupExamInfo.size() == 1) {
                if (questionBean.groupExamInfo.get(0).isDone) {
                    textColorValue = Color.parseColor("#71d7ca");
                    backGroud = R.drawable.icon_question_key_right;
                } else {
                    textColorValue = Color.parseColor("#999999");
                    backGroud = R.drawable.icon_question_key_normal;
                }
            } else {
                // Green only if isDones is non-empty and every flag is true. For example, [true,
                // true] gives green, while [true, false] or an empty list gives grey.
                boolean isChoice = true;
                if (questionBean.isDones.size() == 0) {
                    isChoice = false;
                }

                for (boolean bool : questionBean.isDones) {
                    if (!bool) {
                        isChoice = false;
                    }
                }

                if (isChoice) {
                    textColorValue = Color.parseColor("#71d7ca");
                    backGroud = R.drawable.icon_question_key_right;
                } else {
                    textColorValue = Color.parseColor("#999999");
                    backGroud = R.drawable.icon_question_key_normal;
                }

            }
        }
        // Every branch above assigns both values, so each bind overwrites the colour and
        // background left on a recycled cell.
        holder.tv_key_index.setTextColor(textColorValue);
        holder.tv_key_index.setBackgroundResource(backGroud);

        // Only the number cell is clickable, not the whole item view.
        holder.tv_key_index.setOnClickListener(new View.OnClickListener() {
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

    class QuestionKeyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_key_index;
        View iv_flag;

        public QuestionKeyViewHolder(View itemView) {
            super(itemView);
            tv_key_index = itemView.findViewById(R.id.tv_key_index);
            iv_flag = itemView.findViewById(R.id.iv_flag);
        }
    }
}
