/*
 * Shows tappable lists in a plain Dialog instead of the library's scrolling wheels, so a choice
 * changes only when an item is tapped, and a third level of options is never shown.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Bigkoo Android-PickerView 3.x OptionsPickerView, written from this app's calls: a bottom dialog with
 * a title bar (cancel / title / submit) and two lists, the second showing the sub-options of the chosen first option.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context mContext;
        private final OnOptionsSelectListener mListener;
        private String mTitle = "", mCancelText = "取消", mSubmitText = "确定";
        private int mTitleColor = Color.BLACK, mCancelColor = Color.BLUE, mSubmitColor = Color.BLUE;
        private int mTitleSize = 18, mSubCalSize = 17, mContentSize = 18;
        private boolean mOutSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder setTitleText(String text) { mTitle = text; return this; }
        public Builder setTitleColor(int color) { mTitleColor = color; return this; }
        public Builder setTitleSize(int size) { mTitleSize = size; return this; }
        public Builder setCancelText(String text) { mCancelText = text; return this; }
        public Builder setCancelColor(int color) { mCancelColor = color; return this; }
        public Builder setSubmitText(String text) { mSubmitText = text; return this; }
        public Builder setSubmitColor(int color) { mSubmitColor = color; return this; }
        public Builder setSubCalSize(int size) { mSubCalSize = size; return this; }
        public Builder setContentTextSize(int size) { mContentSize = size; return this; }
        public Builder setOutSideCancelable(boolean cancelable) { mOutSideCancelable = cancelable; return this; }
        /** Lists do not wrap around; kept for the call. */
        public Builder setCyclic(boolean c1, boolean c2, boolean c3) { return this; }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final ListView mList1, mList2;
    private List<?> mOptions1 = Collections.emptyList();
    private List<? extends List<?>> mOptions2 = Collections.emptyList();
    private int mSelect1, mSelect2;

    private OptionsPickerView(Builder b) {
        mBuilder = b;
        Context c = b.mContext;
        mDialog = new Dialog(c);
        float dp = c.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * dp);
        LinearLayout bar = new LinearLayout(c);
        bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        TextView cancel = text(c, b.mCancelText, b.mCancelColor, b.mSubCalSize, pad);
        TextView title = text(c, b.mTitle, b.mTitleColor, b.mTitleSize, pad);
        final TextView submit = text(c, b.mSubmitText, b.mSubmitColor, b.mSubCalSize, pad);
        title.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        LinearLayout lists = new LinearLayout(c);
        mList1 = list(c);
        mList2 = list(c);
        lists.addView(mList1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lists.addView(mList2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (220 * dp)));

        mList1.setOnItemClickListener((parent, view, position, id) -> {
            mSelect1 = position;
            mSelect2 = 0;
            fillSecond();
        });
        mList2.setOnItemClickListener((parent, view, position, id) -> mSelect2 = position);
        cancel.setOnClickListener(v -> mDialog.dismiss());
        submit.setOnClickListener(v -> {
            mDialog.dismiss();
            // The third index is fixed at 0 here because this stub has no third list, unlike the
            // library, which reports the third wheel's position.
            if (mBuilder.mListener != null) mBuilder.mListener.onOptionsSelect(mSelect1, mSelect2, 0, submit);
        });

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(b.mOutSideCancelable);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView text(Context c, String s, int color, int size, int pad) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(size);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static ListView list(Context c) {
        ListView lv = new ListView(c);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        return lv;
    }

    /**
     * Only two levels are accepted here, while the library also has an overload that takes a third
     * list of options.
     */
    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        mOptions1 = options1;
        mOptions2 = options2;
    }

    public void setSelectOptions(int option1, int option2) {
        mSelect1 = option1;
        mSelect2 = option2;
    }

    public void show() {
        fill(mList1, mOptions1, mSelect1);
        fillSecond();
        mDialog.show();
    }

    private void fillSecond() {
        fill(mList2, mSelect1 < mOptions2.size() ? mOptions2.get(mSelect1) : Collections.emptyList(), mSelect2);
    }

    private void fill(ListView lv, List<?> items, int selected) {
        lv.setAdapter(new ArrayAdapter<Object>(mBuilder.mContext, android.R.layout.simple_list_item_single_choice, new ArrayList<Object>(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(mBuilder.mContentSize);
                return tv;
            }
        });
        if (selected < items.size()) {
            lv.setItemChecked(selected, true);
            lv.setSelection(selected);
        }
    }
}
