/*
 * Overrides only animateAdd. The item view is reset to transparent at 1.5 times its size, then
 * animated back to full opacity and scale over getAddDuration. The start and finish are reported
 * to the RecyclerView on either side of the animation.
 */
package com.selnolix.tvmall.presentation.ui.collect.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item animator whose added items land: they come in large and transparent and settle to their
 * size. Removes, moves and changes are DefaultItemAnimator's.
 */
public class LandingAnimator extends DefaultItemAnimator {

    private static final float START_SCALE = 1.5f;

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Cancels any animation still running on the view, so a reused holder does not carry old
        // values into this one.
        ViewCompat.animate(view).cancel();
        view.setAlpha(0f);
        view.setScaleX(START_SCALE);
        view.setScaleY(START_SCALE);
        dispatchAddStarting(holder);
        ViewCompat.animate(view).alpha(1f).scaleX(1f).scaleY(1f).setDuration(getAddDuration())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View v) {
                        // Sets the end values explicitly so the view is left at full size and
                        // opacity before the add is reported finished.
                        v.setAlpha(1f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // Returning false tells RecyclerView that runPendingAnimations is not needed for this add,
        // since the animation has already started here.
        return false;
    }
}
