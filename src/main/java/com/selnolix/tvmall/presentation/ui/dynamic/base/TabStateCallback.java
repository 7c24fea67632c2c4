/*
 * Callbacks that tab buttons and pages receive when selected, added, removed, or when focus
 * crosses a page edge, plus direction codes for entering and leaving pages.
 */
package com.selnolix.tvmall.presentation.ui.dynamic.base;

import android.graphics.Rect;

public interface TabStateCallback {

    /**
     * The in and out constants share values: left-to-right is 2 and right-to-left is 1.
     */
    public static  int PAGE_DIRECTION_LTR_IN = 2;

    public static  int PAGE_DIRECTION_RTL_IN = 1;

    public static int PAGE_DIRECTION_LTR_OUT = 2;

    public static int PAGE_DIRECTION_RTL_OUT = 1;

    public void tabSelected(boolean isNeedResume);
    public void tabAdded();
    public void tabRemoved();

    public boolean tabEdgeChange(boolean isLeft, int in_or_out, Rect targetRect);


}
