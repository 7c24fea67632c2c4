/*
 * A Scroller that ignores the duration passed to startScroll and uses mDuration instead. mDuration
 * is 250 ms unless setmDuration changes it.
 */
package com.selnolix.tvmall.presentation.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll lasts mDuration milliseconds, whatever its caller asks.
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Takes effect on the next startScroll; a scroll already running keeps its length.
     */
    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
