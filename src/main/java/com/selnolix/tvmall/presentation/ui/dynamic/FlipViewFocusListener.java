/*
 * Zooms a RecommendFlipView slightly when it gains focus and back to normal size when it loses it,
 * each over 250 ms. One lazily created listener, built with double-checked locking, serves every
 * view, and each view's zoom factor is computed once and cached in its tag.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.view.View;

import com.selnolix.tvmall.R;

public class FlipViewFocusListener implements View.OnFocusChangeListener{
    private static final float BASE_DISTANCE = 18;
    private final int DEFAULT_DURATION = 250;
    private float mFocusScale = 0;
    private static volatile FlipViewFocusListener flipViewFocusListener = null;
    private FlipViewFocusListener(){
    }

    public static FlipViewFocusListener getInstance() {
        if (flipViewFocusListener == null) {
            synchronized (FlipViewFocusListener.class) {
                if (flipViewFocusListener == null) {
                    flipViewFocusListener = new FlipViewFocusListener();
                }
            }
        }
        return flipViewFocusListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every view given this listener must be a RecommendFlipView, or this cast throws.
        RecommendFlipView flipView = (RecommendFlipView) v;
        if(hasFocus) {
            Float tScale = (Float) v.getTag(R.id.focus_view_scale);
            if(tScale == null) {
               // For example, a 200×100 view gives 218/200 = 1.09 and 118/100 = 1.18; the smaller
               // value, 1.09, is used so that neither side grows by more than 18 pixels.
               float mFocusScaleX = (v.getWidth() + BASE_DISTANCE) / v.getWidth();
               float mFocusScaleY = (v.getHeight() + BASE_DISTANCE) / v.getHeight();
               mFocusScale = Math.min(mFocusScaleX, mFocusScaleY);
               // The cached value is reused on later focus changes even if the view's size has
               // changed since.
               flipView.setTag(R.id.focus_view_scale, mFocusScale);
            } else {
                mFocusScale = tScale;
            }

            flipView.animate().scaleX(mFocusScale)
                    .scaleY(mFocusScale)
                    .setDuration(DEFAULT_DURATION)
                    .start();
        } else {
            flipView.animate().scaleX(1)
                    .scaleY(1)
                    .setDuration(DEFAULT_DURATION)
                    .start();
        }

        // Runs after either animation has started, so the icon and title state follow every focus
        // change.
        flipView.refreshIconTitleState(hasFocus);
    }


}
