/*
 * Draws a 1-pixel #E5E5E5 line between RecyclerView children. getItemOffsets reserves one pixel
 * below each item in a vertical list, or to its right otherwise, and onDraw paints into that gap
 * with the one shared Paint.
 */
package com.zalnoza.medicinejd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px #E5E5E5 line between items; orientation 1 (vertical list) draws horizontal lines, 0 vertical ones.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Compared only against LinearLayoutManager.VERTICAL, so any other value is drawn as a
     * horizontal list.
     */
    private final int mOrientation;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        mPaint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the 1px inset, including the last one, so all items are the same size.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        // The loop stops at count - 1, so no line follows the last attached child, and 0 or 1
        // children draw nothing. The children are the views attached now, not all adapter items.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Spans the width inside the list's horizontal padding, from the child's bottom
                // edge one pixel down. For example, a child ending at y=120 gets the band from 120
                // to 121.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, mPaint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
