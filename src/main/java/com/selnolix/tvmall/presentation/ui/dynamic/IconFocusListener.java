/*
 * Zooms a RecommendIcon and fades its title in when the icon gains focus, then reverses both when
 * focus is lost, using 250 ms property animations. One shared instance serves every icon, and each
 * view's zoom factor is computed once and cached in its tag.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.view.View;

import com.selnolix.tvmall.R;

public class IconFocusListener implements View.OnFocusChangeListener {

    private static final float BASE_DISTANCE = 18;
    private static volatile IconFocusListener iconFocusListener = null;
    private static final int DEFAULT_DURATION = 250;
    /**
     * Holds the last scale applied. It is shared by all views and is only read straight after
     * being set.
     */
    private float mFocusScale = 0;

    private IconFocusListener() {

    }

    public static IconFocusListener getInstance() {
        if (iconFocusListener == null) {
            synchronized (IconFocusListener.class) {
                if (iconFocusListener == null)
                    iconFocusListener = new IconFocusListener();
            }
        }
        return iconFocusListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        RecommendIcon recommendIcon = (RecommendIcon) v;

        if (hasFocus) {

            // On a cache hit the scale is not recomputed, so a later size change of the same view
            // keeps its first scale.
            Float tScale = (Float) v.getTag(R.id.focus_view_scale);
            if (tScale == null) {
                // Adds 18 px to each dimension and keeps the smaller ratio, so neither side grows
                // by more than 18 px. For example, a 300x180 view gives 1.06 and 1.10, so 1.06 is
                // used. The view needs a non-zero measured size.
                float mFocusScaleX = (v.getWidth() + BASE_DISTANCE) / (v.getWidth());
                float mFocusScaleY = (v.getHeight() + BASE_DISTANCE) / (v.getHeight());
                mFocusScale = Math.min(mFocusScaleX, mFocusScaleY);
                recommendIcon.setTag(R.id.focus_view_scale, mFocusScale);
            } else {
                mFocusScale = tScale;
            }
            recommendIcon.animate().scaleX(mFocusScale).scaleY(mFocusScale).setDuration(DEFAULT_DURATION).start();

            if (recommendIcon.getTitleLayout() != null) {
                recommendIcon.getTitleLayout().animate().alpha(1f).setDuration(DEFAULT_DURATION).start();
                recommendIcon.getTitleLayout().setSelected(true);
            }
        } else {

            // Focus loss always returns to scale 1 and alpha 0, whatever scale was applied before.
            recommendIcon.animate().scaleX(1f).scaleY(1f).setDuration(DEFAULT_DURATION).start();
            if (recommendIcon.getTitleLayout() != null) {
                recommendIcon.getTitleLayout().animate().alpha(0f).setDuration(DEFAULT_DURATION).start();
                recommendIcon.getTitleLayout().setSelected(false);
            }
        }

    }
}
