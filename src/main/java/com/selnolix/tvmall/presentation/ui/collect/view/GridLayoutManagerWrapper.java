package com.selnolix.tvmall.presentation.ui.collect.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import iapp.eric.utils.base.Trace;

/**
 * A GridLayoutManager that survives the inconsistency RecyclerView reports when items are removed
 * while a layout runs, as the collection's delete and clear do.
 */
public class GridLayoutManagerWrapper extends GridLayoutManager {

    public GridLayoutManagerWrapper(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Trace.Warning("GridLayoutManagerWrapper: " + e);
        }
    }
}
