/*
 * Animates one float, the open fraction, from its current value to 0 or 1 over 300 ms. Each frame
 * scales the layout horizontally about its left edge, fades it by the same amount, and sets GONE
 * only at exactly 0. A new expand or collapse cancels any running animation and starts from
 * wherever the fraction stopped.
 */
package com.selnolix.tvmall.presentation.ui.search.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that folds away to the left and opens again; the listener hears the open fraction
 * (1 open, 0 folded) as it changes.
 */
public class ExpandableLayout extends FrameLayout {

    private static final int DURATION = 300;

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float fraction);
    }

    /**
     * Starts open. isExpanded is true for any fraction above 0, so it stays true throughout a
     * collapse until the last frame.
     */
    private float mFraction = 1f;
    private ValueAnimator mAnimator;
    private OnExpansionUpdateListener mListener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return mFraction > 0f;
    }

    public void expand() {
        animateTo(1f);
    }

    public void collapse() {
        animateTo(0f);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        mListener = listener;
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Already at the target, so there is nothing to animate and the listener hears nothing.
        if (mFraction == target) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFraction((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setFraction(float fraction) {
        mFraction = fraction;
        setVisibility(fraction == 0f ? GONE : VISIBLE);
        // A pivot of 0 makes the scale shrink towards the left edge.
        setPivotX(0);
        setScaleX(fraction);
        setAlpha(fraction);
        if (mListener != null) {
            mListener.onExpansionUpdate(fraction);
        }
    }
}
