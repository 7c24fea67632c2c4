/*
 * A grid layout manager whose smooth scrolls to a position run at a fixed speed per pixel, with
 * the scroll time capped. smoothScrollToPosition builds a LinearSmoothScroller that asks this
 * manager for the direction and uses its own timing.
 */
package com.selnolix.tvmall.presentation.component;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class FastScrolLayoutManager extends GridLayoutManager{

    public FastScrolLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FastScrolLayoutManager(Context context, int spanCount){
        super(context, spanCount);
    }

    public FastScrolLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout){
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * @param recyclerView The RecyclerView to which this layout manager is attached
     * @param state The current scroll state
     * @param position Scroll to this adapter position
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position){
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the grid's own vector, so the scroller knows which way to move
                // before the target is laid out.
                return FastScrolLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 320 dpi this is 5 / 320, about 0.016 ms, so 1000 px
                // takes about 16 ms.
                return  5f / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                int MAX_SCROLLING_DISTANCE = 1000;
                // Any dx over 1000 px is timed as 1000 px.
                return super.calculateTimeForScrolling(dx > MAX_SCROLLING_DISTANCE ? MAX_SCROLLING_DISTANCE : dx);
            }
        };
        // The target must be set before startSmoothScroll hands the scroller to this manager.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
