/*
 * A GridLayoutManager subclass that passes its span count, orientation and reverse flag to the
 * parent constructor and adds no behaviour of its own.
 */
package com.selnolix.tvmall.presentation.ui.collect.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The collection grid's layout manager.
 */
public class GridLayoutManagerWrapper extends GridLayoutManager {

    public GridLayoutManagerWrapper(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
