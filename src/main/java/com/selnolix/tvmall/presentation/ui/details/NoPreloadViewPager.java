/*
 * Shows one page of a PagerAdapter at a time: a page is made when selected and the previous one is
 * destroyed once the change ends. setCurrentItem makes the new page and keeps the old one in
 * mOldItem and mOldObject. If a page was already shown and the view has width, it lays the two
 * side by side and slides between them with mScroller. computeScroll drives the slide and destroys
 * the old page at its end. A new change ends any running slide first, so at most two pages exist.
 */
package com.selnolix.tvmall.presentation.ui.details;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A pager that holds only the page on show: no neighbour is made in advance. LEFT and RIGHT
 * slide to the previous or next page with mScroller; the old page is removed when the slide ends.
 */
public class NoPreloadViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private Scroller mScroller;
    private PagerAdapter mAdapter;
    private OnPageChangeListener mListener;
    /**
     * -1 means no page is shown yet; setCurrentItem treats that as a first show, with no slide.
     */
    private int mCurItem = -1;
    private Object mCurObject;
    /**
     * The page being slid away from. mOldObject is null when no slide is pending, and onLayout and
     * computeScroll test that.
     */
    private int mOldItem = -1;
    private Object mOldObject;

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        // Being focusable lets the pager take focus and so receive the D-pad keys handled in
        // dispatchKeyEvent.
        setFocusable(true);
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        // Resetting mCurItem lets the next setCurrentItem show any index, including the previous
        // one, without a slide.
        mCurItem = -1;
        removeAllViews();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item) {
        // Out-of-range indices and the page already shown are ignored, for example item 5 when the
        // count is 5.
        if (mAdapter == null || item < 0 || item >= mAdapter.getCount() || item == mCurItem) {
            return;
        }
        // Slides only when a page was shown before and the view has been laid out. The first page,
        // or a page set before layout, appears at once.
        boolean smooth = mCurItem >= 0 && getWidth() > 0;
        // Ends any earlier slide at once and destroys its old page, so the page about to become
        // old is the only one kept.
        finishScroll();
        mOldItem = mCurItem;
        mOldObject = mCurObject;
        // startUpdate and finishUpdate bracket instantiateItem, as the PagerAdapter contract
        // requires.
        mAdapter.startUpdate(this);
        mCurObject = mAdapter.instantiateItem(this, item);
        mAdapter.finishUpdate(this);
        mCurItem = item;
        if (mListener != null) {
            mListener.onPageSelected(item);
        }
        if (smooth) {
            // The new page is laid out beside the old one; the view then slides over to it.
            int dir = item > mOldItem ? 1 : -1;
            requestLayout();
            scrollTo(-dir * getWidth(), 0);
            if (mListener != null) {
                mListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
            }
            mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
            invalidate();
        } else {
            // With no slide, the old page is destroyed at once and the view is left unscrolled.
            destroyOldPage();
            scrollTo(0, 0);
        }
    }

    private void destroyOldPage() {
        // Null means no old page is waiting, so a second call does nothing.
        if (mOldObject != null) {
            mAdapter.startUpdate(this);
            mAdapter.destroyItem(this, mOldItem, mOldObject);
            mAdapter.finishUpdate(this);
            // Clearing the reference ends the slide state that onLayout and computeScroll check.
            mOldObject = null;
        }
    }

    private void finishScroll() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Snaps to 0 before destroying the old page, so the new page, laid out at 0, is what stays
        // in view.
        scrollTo(0, 0);
        destroyOldPage();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves the view and reports progress. The offset is
        // the distance still to go: with a width of 1000 and scrollX at -250, the listener gets
        // 0.25 and 250.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            if (mListener != null && getWidth() > 0) {
                int offset = Math.abs(getScrollX());
                mListener.onPageScrolled(mCurItem, offset / (float) getWidth(), offset);
            }
            invalidate();
        } else if (mOldObject != null) {
            destroyOldPage();
            if (mListener != null) {
                mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && mAdapter != null) {
            // LEFT and RIGHT are consumed only when a page exists on that side; at the first or
            // last page they fall through to the default dispatch. With no page shown (-1), RIGHT
            // selects page 0.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && mCurItem > 0) {
                setCurrentItem(mCurItem - 1);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && mCurItem < mAdapter.getCount() - 1) {
                setCurrentItem(mCurItem + 1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the size its parent offers and gives each child exactly that size, so
        // every page fills it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = 0;
            // During a slide, only the old page is offset by one width, to the left when moving
            // forward and to the right when moving back. All other children sit at 0.
            if (mOldObject != null && mAdapter.isViewFromObject(child, mOldObject)) {
                left = mOldItem < mCurItem ? -width : width;
            }
            child.layout(left, 0, left + width, b - t);
        }
    }
}
