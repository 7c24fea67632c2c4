/*
 * Declares hooks a view holder implements for item animations: add and remove each get a pre step
 * that takes only the holder, and an animate step that also takes a ViewPropertyAnimatorListener
 * to be told of the animation's events.
 */
package com.selnolix.tvmall.presentation.ui.collect.animator;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder supply its own add and remove animations.
 */
public interface AnimateViewHolder {

    public void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    public void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

    public void animateRemoveImpl(RecyclerView.ViewHolder holder,
                                  ViewPropertyAnimatorListener listener);

    public void animateAddImpl(RecyclerView.ViewHolder holder,
                               ViewPropertyAnimatorListener listener);

}
