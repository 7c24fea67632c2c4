/*
 * RecyclerView that draws its focused child last, so that child appears on top of its neighbours.
 * Every constructor turns on custom drawing order, and getChildDrawingOrder then swaps the focused
 * child's slot with the last slot.
 */
package com.selnolix.tvmall.view.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RotateRecyclerView extends RecyclerView {

    /**
     * Index of the focused child found during the current drawing pass, or -1 if none.
     */
    private int mTopPosition = -1;
    /**
     * Never changed here. If false, children would be drawn in their normal order.
     */
    private boolean mCustomOrder = true;

    public RotateRecyclerView(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public RotateRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    public RotateRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    // 获得焦点的子View最后绘制，显示在最上层
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // A pass that starts at i = 0 clears the saved index. The focused child gets the last
        // slot, and the last slot gets its index. Example with 4 children, child 1 focused: 0→0,
        // 1→3, 2→2, 3→1.
        if (mCustomOrder) {
            if (i == 0) {
                mTopPosition = -1;
            }
            View tView = getChildAt(i);
            if (tView != null) {
                if (tView.isFocused()) {
                    mTopPosition = i;
                    return childCount - 1;
                } else if (i == childCount - 1 && mTopPosition != -1) {
                    return mTopPosition;
                } else {
                    return i;
                }
            } else {
                return i;
            }
        } else {
            return i;
        }
    }
}
