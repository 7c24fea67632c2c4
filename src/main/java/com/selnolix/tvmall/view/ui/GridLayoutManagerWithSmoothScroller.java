/*
 * Makes a grid RecyclerView's smooth scrolls run at a speed taken from one static value, handing
 * each request to a LinearSmoothScroller whose per-pixel time comes from it.
 */
package com.selnolix.tvmall.view.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A GridLayoutManager whose smooth scroll speed is MILLISECONDS_PER_INCH, set per platform.
 */
public class GridLayoutManagerWithSmoothScroller extends GridLayoutManager {

    /**
     * Static and mutable, so one value serves every instance; it is read on each scroll, so a
     * change applies from the next scroll on.
     */
    public static float MILLISECONDS_PER_INCH = 100f;

    public GridLayoutManagerWithSmoothScroller(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 100 on a 320 dpi screen this is 0.3125 ms, so halving
                // the value doubles the speed.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
