package com.selnolix.tvmall.presentation.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that grows to SPRING_MAX_VALUE when focused (scaleOut) and returns to its size
 * (scaleIn). isKeep marks an item that stays grown, as in the collection's edit mode.
 */
public class ScaleRelativeLayout extends RelativeLayout {

    private static final int DURATION = 200;

    public boolean isKeep = false;

    private float SPRING_MAX_VALUE = 1.1f;

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSPRING_MAX_VALUE(float value) {
        SPRING_MAX_VALUE = value;
    }

    public void scaleOut() {
        animate().scaleX(SPRING_MAX_VALUE).scaleY(SPRING_MAX_VALUE).setDuration(DURATION).start();
    }

    public void scaleIn() {
        animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
