/*
 * Sets per-item spacing from two pixel values. With l of 0, each item gets t below it. Otherwise
 * each item's right edge is pulled in by l, and items chosen by isSecondLine also get a top of -t
 * and a bottom of t.
 */
package com.selnolix.tvmall.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    private int left = 0;

    private int top = 0;

    public  DividerGridItemDecoration(Context context, int l, int t) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        left = l;
        top = t;
    }

    private boolean isSecondLine(RecyclerView parent, int pos){
        boolean result = true;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            // In a grid, odd positions qualify; with any other layout manager every item does.
            return pos % 2 != 0;
        }else {
            return result;
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (left == 0) {
            outRect.set(0,0,0,top);
        }else {
            if (isSecondLine(parent, itemPosition)) {
                outRect.set(0,-top,-left,top);
            }else {
                outRect.set(0,0,-left,0);
            }
        }
    }

}
