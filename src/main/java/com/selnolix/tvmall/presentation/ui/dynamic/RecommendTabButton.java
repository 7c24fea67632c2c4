/*
 * Builds a tab's title button the first time getView is called and returns that same TextView on
 * every later call. tabSelected swaps the text and background colours, and it does nothing if
 * called before the view exists. The added, removed and edge-change callbacks do nothing, and
 * tabEdgeChange always reports false.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.presentation.ui.dynamic.base.TabButton;

/**
 * A tab's button in the tab bar: its title, highlighted while its tab is selected. Focus cannot
 * leave the bar past the first or the last button.
 */
public class RecommendTabButton extends TabButton {

    private final String mTitle;
    private final boolean mIsFirst;
    private final boolean mIsLast;
    private TextView mView;

    public RecommendTabButton(String title, boolean isFirst, boolean isLast) {
        mTitle = title;
        mIsFirst = isFirst;
        mIsLast = isLast;
    }

    @Override
    public View getView() {
        if (mView == null) {
            mView = new TextView(DynamicActivity.getInstance());
            // A generated id is needed because the focus overrides below point at this view's own
            // id.
            mView.setId(View.generateViewId());
            mView.setText(mTitle);
            mView.setGravity(Gravity.CENTER);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // This is 16dp in pixels: at density 1.5 it gives 24 px left and right and 12 px top
            // and bottom.
            int padding = (int) (mView.getResources().getDisplayMetrics().density * 16);
            mView.setPadding(padding, padding / 2, padding, padding / 2);
            mView.setFocusable(true);
            mView.setTag(R.id.track_type_id, "TabTrack");
            if (mIsFirst) {
                mView.setNextFocusLeftId(mView.getId());
            }
            if (mIsLast) {
                mView.setNextFocusRightId(mView.getId());
            }
            // Applies the unselected colours straight away, so every new button starts out not
            // selected.
            tabSelected(false);
        }
        return mView;
    }

    @Override
    public void tabSelected(boolean isSelected) {
        if (mView != null) {
            mView.setTextColor(mView.getResources().getColor(isSelected ? R.color.white : R.color.not_focus));
            mView.setBackgroundColor(mView.getResources().getColor(isSelected ? R.color.main_highlight : R.color.transparent));
        }
    }

    @Override
    public void tabAdded() {
    }

    @Override
    public void tabRemoved() {
    }

    @Override
    public boolean tabEdgeChange(boolean isLeft, int inOrOut, Rect targetRect) {
        return false;
    }
}
