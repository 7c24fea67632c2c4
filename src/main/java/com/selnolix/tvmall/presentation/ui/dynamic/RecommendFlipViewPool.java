/*
 * Reuses RecommendFlipView instances. requireRecommendFlip hands out a free view or creates a new
 * one, and releaseRecommendFlip resets a view and marks it free again. Both lists are static and
 * guarded by the shared lock object.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.Context;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class RecommendFlipViewPool {

    private static volatile RecommendFlipViewPool instance = null;
    private static final Object lock = new Object();


    private static List<RecommendFlipView> available = new ArrayList<>(); //未被引用的
    private static List<RecommendFlipView> inUse = new ArrayList<>();     //正在使用的

    /**
     * The static lists are replaced when the single instance is created.
     */
    private RecommendFlipViewPool() {
        available = new ArrayList<>();
        inUse = new ArrayList<>();
    }

    public static RecommendFlipViewPool getInstance() {
        if (instance == null) {
            synchronized (RecommendFlipViewPool.class) {
                if (instance == null) {
                    instance = new RecommendFlipViewPool();
                }
            }
        }
        return instance;
    }

    public RecommendFlipView requireRecommendFlip(Context context) {
        synchronized (lock) {
            RecommendFlipView flipView;
            // Takes the oldest free view. When none is free, a new one is built with the given
            // context.
            if (available.size() > 0) {
                flipView = available.get(0);
                available.remove(0);
                inUse.add(flipView);

                Trace.Info("current pool flip inuse size = " + inUse.size() + " available size = " + available.size());

            } else {

                flipView = new RecommendFlipView(context);
                inUse.add(flipView);

                Trace.Info("current pool flip inuse size = " + inUse.size() + " available size = " + available.size());
            }
            return flipView;
        }
    }

    /**
     * releaseRes runs before the lock is taken, so the view's teardown does not hold the lock. The
     * view then moves from inUse to available.
     */
    public void releaseRecommendFlip(RecommendFlipView flipView) {
        if (flipView != null) {
            flipView.releaseRes();
        }
        synchronized (lock) {
            inUse.remove(flipView);
            available.add(flipView);

            Trace.Info("current pool flip inuse size = " + inUse.size() + " available size = " + available.size());
        }
    }
}
