/*
 * Recycles RecommendIcon views so tabs can draw and remove adverts again and again without
 * building new tiles each time. requireRecommendIcon hands out the first free icon or builds a new
 * one, and releaseRecommendIcon resets the poster and returns the icon; both lists are static and
 * guarded by lock.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.Context;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class RecommendIconPool {

    private static volatile RecommendIconPool instance = null;
    private static List<RecommendIcon> available = new ArrayList<>();
    private static List<RecommendIcon> inUse = new ArrayList<>();

    private static final Object lock = new Object();

    private RecommendIconPool() {
        available = new ArrayList<>();
        inUse = new ArrayList<>();
    }

    public static RecommendIconPool getInstance() {
        if (instance == null) {
            synchronized (RecommendIconPool.class) {
                if (instance == null) {
                    instance = new RecommendIconPool();
                }
            }
        }
        return instance;
    }

    /**
     * The context is used only when no free icon exists; a reused icon keeps the context it was
     * built with.
     */
    public RecommendIcon requireRecommendIcon(Context context) {
        synchronized (lock) {
            if (available.size() > 0) {
                RecommendIcon icon = available.get(0);
                available.remove(0);
                inUse.add(icon);
                Trace.Info("current pool inuse size = " + inUse.size() + " available size = " + available.size());
                return icon;
            } else {
                RecommendIcon icon = new RecommendIcon(context);
                inUse.add(icon);
                Trace.Info("current pool inuse size = " + inUse.size() + " available size = " + available.size());
                return icon;
            }
        }
    }

    /**
     * The poster reset runs outside the lock because it issues a Glide request. A null icon
     * changes neither list and only logs the sizes.
     */
    public void releaseRecommendIcon(RecommendIcon icon) {
        if (icon != null) {
            icon.resetPoster();
        }
        synchronized (lock) {
            inUse.remove(icon);
            if (icon != null) {
                available.add(icon);
            }
            Trace.Info("current pool inuse size = " + inUse.size() + " available size = " + available.size());
        }
    }
}
