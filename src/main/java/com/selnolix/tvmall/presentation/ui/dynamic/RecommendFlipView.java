/*
 * Rotates a set of pooled RecommendIcons on a timer, showing one full-size icon at a time.
 * setFlipData borrows icons from RecommendIconPool and adds them as children.
 * startFlippingWithDelay calls showNext from an Rx interval, and releaseRes stops the timer and
 * returns every icon to the pool. The children are made non-focusable, so the flipper itself takes
 * focus and clicks and forwards each click to the child currently showing.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Adver;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecommendFlipView extends ViewFlipper {

    /**
     * Borrowed icons in display order. This list mirrors the children until releaseRes clears
     * both.
     */
    private List<RecommendIcon> mRecommendIcons = new ArrayList<>();
    private Adver mAdver;

    /**
     * Time between flips, in milliseconds.
     */
    private int FLIP_INTERVAL = 6 * 1000;

    private static final long DEFAULT_DURATION = 250;

    private Subscription subscription;

    public RecommendFlipView(Context context) {
        this(context,null);
    }

    public RecommendFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are made non-focusable in setFlipData, so focus and clicks are received here.
        setFocusable(true);
        setClickable(true);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.main_left_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.main_left_out));
        setListeners();
    }

    /**
     * Adds one icon for each entry in adver.content and appends to the existing children without
     * clearing them, so releaseRes must run before the view is reused with new data. An empty
     * content list adds nothing.
     */
    public void setFlipData(Adver adver, RecommendTab tabContent, Fragment fragment) {
        mAdver = adver;
        for (int i = 0; i < adver.content.size(); i++) {
            RecommendIcon icon = RecommendIconPool.getInstance().requireRecommendIcon(DynamicActivity.getInstance());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
            // A fresh icon may have no layout params. When params exist, they are stretched to
            // fill the flipper and any margins left from an earlier placement are cleared.
            if (layoutParams != null) {
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            }
            icon.initViews(adver, adver.content.get(i), tabContent, fragment);
            icon.setFocusable(false);

            mRecommendIcons.add(icon);
            addView(icon);
        }
    }

    public Adver getAdver() {
        return mAdver;
    }

    /**
     * Only the showing icon animates its title alpha over 250 ms. Hidden icons are set
     * immediately, so they already match when they flip into view.
     */
    public void refreshIconTitleState(boolean hasFocus) {
        if (hasFocus) {
            for (int i = 0; i < mRecommendIcons.size(); i++) {
                RecommendIcon icon = mRecommendIcons.get(i);
                if (icon.getTitleLayout() != null) {
                    RecommendIcon focusIcon = (RecommendIcon) getCurrentView();
                    if (icon == focusIcon) {
                        Trace.Info("icon same");
                        icon.getTitleLayout().animate().alpha(1f).setDuration(DEFAULT_DURATION).start();
                    } else {
                        Trace.Info("icon not same");

                        icon.getTitleLayout().setAlpha(1f);
                    }
                }
            }
        } else {
            for (int i = 0; i < mRecommendIcons.size(); i++) {
                RecommendIcon icon = mRecommendIcons.get(i);
                if (icon.getTitleLayout() != null) {
                    RecommendIcon focusIcon = (RecommendIcon) getCurrentView();
                    if (icon == focusIcon) {
                        icon.getTitleLayout().animate().alpha(0f).setDuration(DEFAULT_DURATION).start();
                    } else {
                        icon.getTitleLayout().setAlpha(0f);
                    }
                }
            }
        }
    }

    /**
     * Restarting cancels any earlier timer, so flips never double up. The interval emits every
     * 6000 ms and delay shifts each emission by flipDelay seconds; with flipDelay 2, flips happen
     * at 8, 14 and 20 s. setFlipData must run first, because mAdver is read here.
     */
    public void startFlippingWithDelay() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = Observable.interval(FLIP_INTERVAL, TimeUnit.MILLISECONDS)
                .delay(mAdver.flipDelay, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        showNext();
                    }
                });
    }

    public void stopFlippingSunscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void setListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View showView = getCurrentView();
                if (showView != null) {
                    // callOnClick runs whatever click listener is set on the icon currently
                    // showing.
                    showView.callOnClick();
                }
            }
        });
        setOnFocusChangeListener(FlipViewFocusListener.getInstance());
    }

    public void showImages() {
        for (int i = 0; i < mRecommendIcons.size(); i++) {
            RecommendIcon icon = mRecommendIcons.get(i);
            icon.showPoster();
        }
    }

    /**
     * The timer stops first so showNext never runs on an emptied flipper. Children are removed
     * before pooling so returned icons have no parent, their visibility is restored, and then the
     * list is cleared.
     */
    public void releaseRes() {
        stopFlippingSunscription();
        this.removeAllViews();
        for (int i = 0; i < mRecommendIcons.size(); i++) {
            RecommendIcon icon = mRecommendIcons.get(i);
            icon.setVisibility(VISIBLE);
            RecommendIconPool.getInstance().releaseRecommendIcon(icon);
        }
        mRecommendIcons.clear();
    }
}
