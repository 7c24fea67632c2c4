/*
 * A RecyclerView for D-pad navigation: it draws the focused child above its neighbours, chooses
 * how to scroll when a focused child asks to be shown, and handles direction keys that have no
 * next focus target inside the list. dispatchKeyEvent asks FocusFinder for the next view. When
 * there is none, isEdgeItem uses the layout manager type, orientation and span count to decide
 * whether the item sits on the list's edge. At an edge, up or down plays a short bounce; otherwise
 * the list is nudged by mEdgeOffset. Focus changes reach requestChildRectangleOnScreen, which
 * picks a page or centering scroll helper by mChangeType.
 */
package com.selnolix.tvmall.presentation.ui.search.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.selnolix.tvmall.R;

import iapp.eric.utils.base.Trace;

public class AppRecyclerView extends RecyclerView {


    /**
     * Pixels passed to scrollBy when no next focus exists but the item is not on the list's edge,
     * so more items get laid out and the next key press can reach them; setEdgeOffset replaces it.
     */
    private static final int DEFAULT_EDGE_OFFSET = 60;

    /**
     * Bounce translation in pixels, and total bounce time in milliseconds; each animation method
     * spends half of it moving out and half moving back (100 ms each by default).
     */
    private static final float DEFAULT_FLY_DISTANCE = 80f;
    private static final long DEFAULT_FLY_DURATION = 200;
    private static final int SCROLL_DURATION = 2000;

    /**
     * mChangeType values read on every requestChildRectangleOnScreen call: PAGE means vertical
     * page scrolling, CENTER means horizontal centering, and NONE (the default) means vertical
     * centering. Any other value, including 2, falls back to RecyclerView's own behaviour.
     */
    public static final int CHANGE_TYPE_PAGE = 0;
    public static final int CHANGE_TYPE_CENTER = 1;
    public static final int CHANGE_TYPE_NONE = 3;

    /**
     * Top shares its value with left, and bottom with right; startFlying compares only against TOP
     * and startFlyingLR only against LEFT.
     */
    private static final int FLY_DIRECTION_LEFT = 1;
    private static final int FLY_DIRECTION_RIGHT = 2;
    private static final int FLY_DIRECTION_TOP = 1;
    private static final int FLY_DIRECTION_BOTTOM = 2;

    /**
     * Index of the focused child found during the current drawing-order pass, or -1 before it is
     * found; it is reset whenever slot 0 is requested.
     */
    private int mTopPosition = -1;
    private int mChangeType = CHANGE_TYPE_NONE;

    private int mEdgeOffset = DEFAULT_EDGE_OFFSET;
    private float mFlyDistance = DEFAULT_FLY_DISTANCE;
    private long mFlyDuration = DEFAULT_FLY_DURATION;

    /**
     * Throttle state for the bounces: a new one starts only when more than mFlyDuration + 100 ms
     * (300 ms by default) has passed since the last one started.
     */
    private long mCurrentFlyTime;
    private long mLastFlyTime;

    /**
     * Public switches: when false, an up or down press on the bottom or top edge goes to
     * RecyclerView instead of bouncing.
     */
    public boolean mFlyableBottom = true;

    public boolean mFlyableTop = true;

    private long preTime = 0L;

    /**
     * Only the two-argument constructor reads the XML attribute; this one and the three-argument
     * one keep CHANGE_TYPE_NONE until setChangeType is called.
     */
    public AppRecyclerView(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // custom drawing order so the focused child is drawn last
        setChildrenDrawingOrderEnabled(true);
        // Index 0 is the first attribute of the styleable; when it is absent, CHANGE_TYPE_NONE is
        // used. recycle returns the TypedArray for reuse, so it must not be read afterwards.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.appRecyclerView);
        mChangeType = typedArray.getInt(0, CHANGE_TYPE_NONE);
        typedArray.recycle();
        Log.i("mChangeType", mChangeType + "");
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }


    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    /**
     * Takes effect on the next focus-driven scroll, because requestChildRectangleOnScreen reads
     * the field on every call.
     */
    public void setChangeType(int changeType) {
        mChangeType = changeType;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == 0) {
            mTopPosition = -1;
        }
        View tView = getChildAt(i);
        if (tView != null) {
            if (tView.isFocused()) {
                mTopPosition = i;
                i = childCount - 1;
            } else if (i == childCount - 1 && mTopPosition != -1) {
                i = mTopPosition;
            }
        }
        return i;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect child_rect, boolean immediate) {
        Trace.Info("##mChangeType:" + mChangeType);
        boolean handled = true;
        switch (mChangeType) {
            case CHANGE_TYPE_PAGE:
                handled = requestVerticalPageChange(child, child_rect);
                break;
            case CHANGE_TYPE_CENTER:
                handled = requestHorizontalCenterChange(child, child_rect);
                break;
            case CHANGE_TYPE_NONE:
                handled = requestVerticalCenterChange(child, child_rect);
                break;
            default:
                handled = super.requestChildRectangleOnScreen(child, child_rect, immediate);
                break;
        }
        return handled;
    }

    public void setEdgeOffset(int offset) {
        mEdgeOffset = offset;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events with a focused child are intercepted; key-ups and events with no
        // focused child go straight to RecyclerView.
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View tView = getFocusedChild();
            if (tView != null) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // FocusFinder searches only inside this RecyclerView, so null means no
                        // focusable child lies above among the laid-out children. That happens
                        // either at the real start or when the next row is not attached yet.
                        View nextFocusUp = FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_UP);
                        if (nextFocusUp == null) {
                            int tPosition = getChildAdapterPosition(tView);
                            // At the top edge, the key is consumed by a bounce even when the
                            // throttle skips it. Away from the edge, scrolling up by mEdgeOffset
                            // lays out the row above. Either way handled stays true.
                            if (isEdgeItem(tPosition, true, false)) {
                                if (mFlyableTop) {
                                    startFlying(FLY_DIRECTION_TOP);
                                } else {
                                    handled = super.dispatchKeyEvent(event);
                                }
                            } else {
                                scrollBy(0, -mEdgeOffset);
                            }
                            break;
                        }
                        handled = super.dispatchKeyEvent(event);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        View nextFocusDown = FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_DOWN);
                        if (nextFocusDown == null) {
                            int tPosition = getChildAdapterPosition(tView);
                            // Mirrors the up case: a bounce at the bottom edge, or a scroll down
                            // by mEdgeOffset to bring the next row into layout.
                            boolean edgeItem = isEdgeItem(tPosition, false, false);
                            if (edgeItem) {

                                if (mFlyableBottom) {
                                    startFlying(FLY_DIRECTION_BOTTOM);
                                } else {
                                    handled = super.dispatchKeyEvent(event);
                                }
                            } else {
                                scrollBy(0, mEdgeOffset);
                            }
                            break;
                        }
                        handled = super.dispatchKeyEvent(event);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        View nextFocusLeft = FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_LEFT);
                        if (nextFocusLeft == null) {
                            // Left and right on a vertical list are never intercepted, so focus
                            // can leave the list sideways. On a horizontal list they scroll by
                            // mEdgeOffset away from the edge and fall back to RecyclerView at the
                            // edge; these keys never bounce.
                            if (getOrientation() == OrientationHelper.VERTICAL) {
                                handled = super.dispatchKeyEvent(event);
                                break;
                            }
                            int tPosition = getChildAdapterPosition(tView);
                            if (!isEdgeItem(tPosition, true, true)) {
                                scrollBy(-mEdgeOffset, 0);
                            } else {
                                handled = super.dispatchKeyEvent(event);
                            }
                            break;
                        }
                        handled = super.dispatchKeyEvent(event);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        View nextFocusRight = FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_RIGHT);
                        if (nextFocusRight == null) {
                            if (getOrientation() == OrientationHelper.VERTICAL) {
                                handled = super.dispatchKeyEvent(event);
                                break;
                            }
                            int tPosition = getChildAdapterPosition(tView);
                            if (!isEdgeItem(tPosition, false, true)) {
                                scrollBy(mEdgeOffset, 0);
                            } else {
                                handled = super.dispatchKeyEvent(event);
                            }
                            break;
                        }
                        handled = super.dispatchKeyEvent(event);
                        break;
                    default:
                        handled = super.dispatchKeyEvent(event);
                        break;
                }
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the second check covers both. A missing or
     * other layout manager counts as VERTICAL.
     */
    private int getOrientation() {
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager tLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            return tLayoutManager.getOrientation();
        } else if (getLayoutManager() instanceof GridLayoutManager || getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager tLayoutManager = (LinearLayoutManager) getLayoutManager();
            return tLayoutManager.getOrientation();
        }
        return OrientationHelper.VERTICAL;
    }

    /**
     * Reference coordinates for the staggered-grid branch of isEdgeItem: the top and left of
     * adapter item 0, and the top and right of item spanCount-1. When those items are not laid
     * out, the value from an earlier call is reused.
     */
    int minLeft;
    int maxTop;

    int maxRight;
    int minTop;

    /**
     * isFront selects the start edge (top or left) or the end edge; directHorizontal selects the
     * axis of the key press. Grids and lists are judged by adapter position, staggered grids by
     * on-screen coordinates.
     */
    private boolean isEdgeItem(int position, boolean isFront, boolean directHorizontal) {
        boolean result = false;
        if (isFront) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager tLayoutManager = (GridLayoutManager) getLayoutManager();
                if ((!directHorizontal && tLayoutManager.getOrientation() == OrientationHelper.VERTICAL)
                        || (directHorizontal && tLayoutManager.getOrientation() == OrientationHelper.HORIZONTAL)) {

                    // Key along the scroll axis: the first row is positions 0..spanCount-1, e.g.
                    // 0-3 for spanCount 4. Each item counts as one span.
                    result = position <= tLayoutManager.getSpanCount() - 1;
                } else {
                    // Key across the scroll axis: the start edge is every position that is a
                    // multiple of spanCount, e.g. 0, 4, 8 for spanCount 4.
                    result = position % tLayoutManager.getSpanCount() == 0;
                }
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager tLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                // An item level with or before item 0 (top for vertical keys, left for horizontal
                // keys) counts as being on the first row or column.
                View vPosition = findViewHolderForAdapterPosition(position).itemView;
                int col = getAdapter().getItemCount() / tLayoutManager.getSpanCount();
                if (getAdapter().getItemCount() > 0) {
                    if (!directHorizontal) {
                        if (findViewHolderForAdapterPosition(0) != null) {
                            minTop = findViewHolderForAdapterPosition(0).itemView.getTop();
                        }
                        Trace.Info("pos/isEdgeItem#top:" + minTop + "/" + vPosition.getTop());
                        result = vPosition.getTop() <= minTop;

                    } else {
                        if (findViewHolderForAdapterPosition(0) != null) {
                            minLeft = findViewHolderForAdapterPosition(0).itemView.getLeft();
                        }
                        result = vPosition.getLeft() <= minLeft;

                    }
                }
            } else if (getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager tLayoutManager = (LinearLayoutManager) getLayoutManager();
                if (tLayoutManager.getOrientation() == OrientationHelper.VERTICAL) {
                    // Vertical list: only position 0 is the top edge, and any left or right move
                    // counts as an edge because there are no side neighbours. A horizontal list is
                    // the reverse.
                    result = position == 0 || directHorizontal;
                } else if (tLayoutManager.getOrientation() == OrientationHelper.HORIZONTAL) {
                    result = !directHorizontal || position == 0;
                }
            } else {
                result = position == 0;
            }
        } else {
            if (getLayoutManager() instanceof GridLayoutManager) {
                int mCount = getAdapter().getItemCount();
                int mSpanCount = ((GridLayoutManager) getLayoutManager()).getSpanCount();
                GridLayoutManager tLayoutManager = (GridLayoutManager) getLayoutManager();
                if ((!directHorizontal && tLayoutManager.getOrientation() == OrientationHelper.VERTICAL)
                        || (directHorizontal && tLayoutManager.getOrientation() == OrientationHelper.HORIZONTAL)) {

                    // Key along the scroll axis: the last row starts at count - spanCount when the
                    // count divides evenly, otherwise at count - count % spanCount. For 10 items
                    // and spanCount 4, 10 % 4 = 2, so positions 8 and 9 qualify. For 12 items,
                    // positions 8-11 qualify.
                    if (mCount % mSpanCount == 0) {
                        result = position >= mCount - mSpanCount;
                    } else {
                        result = (position >= mCount - mCount % mSpanCount);
                    }
                } else {
                    // Key across the scroll axis: the end edge is the last column of each row,
                    // e.g. positions 3, 7, 11 for spanCount 4.
                    result = position % tLayoutManager.getSpanCount() == tLayoutManager.getSpanCount() - 1;
                }
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager tLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                View vPosition = findViewHolderForAdapterPosition(position).itemView;
                int col = getAdapter().getItemCount() / tLayoutManager.getSpanCount();
                if (getAdapter().getItemCount() > 0) {
                    // Down in a horizontal staggered grid compares the item's top with the top of
                    // item spanCount-1. Right in a vertical staggered grid compares right edges
                    // the same way. All other combinations count as the edge.
                    if (!directHorizontal && tLayoutManager.getOrientation() == OrientationHelper.HORIZONTAL) {
                        Trace.Info("pos/isEdgeItem#getMax:" + (tLayoutManager.getSpanCount() - 1));

                        if (findViewHolderForAdapterPosition(tLayoutManager.getSpanCount() - 1) != null) {
                            maxTop = findViewHolderForAdapterPosition(tLayoutManager.getSpanCount() - 1).itemView.getTop();
                        }
                        Trace.Info("pos/isEdgeItem#top:" + maxTop + "/" + vPosition.getTop());

                        result = vPosition.getTop() >= maxTop;
                    } else if (directHorizontal && tLayoutManager.getOrientation() == OrientationHelper.VERTICAL) {
                        if (findViewHolderForAdapterPosition(tLayoutManager.getSpanCount() - 1) != null) {
                            maxRight = findViewHolderForAdapterPosition(tLayoutManager.getSpanCount() - 1).itemView.getRight();
                        }
                        result = vPosition.getRight() >= maxRight;
                    } else {
                        result = true;
                    }
                }
            } else if (getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager tLayoutManager = (LinearLayoutManager) getLayoutManager();
                if (!directHorizontal) {
                    // A move across a linear list's axis always counts as an edge; along the axis,
                    // only the last adapter position does.
                    result = (tLayoutManager.getOrientation() == OrientationHelper.VERTICAL
                            && position == getAdapter().getItemCount() - 1)
                            || (tLayoutManager.getOrientation() == OrientationHelper.HORIZONTAL);
                } else {
                    result = (tLayoutManager.getOrientation() == OrientationHelper.HORIZONTAL
                            && position == getAdapter().getItemCount() - 1)
                            || (tLayoutManager.getOrientation() == OrientationHelper.VERTICAL);
                }
            } else {
                result = position == getAdapter().getItemCount() - 1;
            }
        }
        return result;
    }


    /**
     * The same throttled bounce as startFlying, but on translationX: LEFT shifts the view right by
     * mFlyDistance and back.
     */
    private void startFlyingLR(int tDirection) {
        mCurrentFlyTime = System.currentTimeMillis();
        // With the defaults the window is 300 ms, so a key repeat 50 ms after a bounce starts
        // plays nothing new.
        if ((mCurrentFlyTime - mLastFlyTime) > (mFlyDuration + 100)) {
            mLastFlyTime = mCurrentFlyTime;
            AnimatorSet tAnimatorSet = new AnimatorSet();
            // Plays the out half and then the return to 0. The set's DecelerateInterpolator is
            // applied to both child animators.
            final ObjectAnimator tAnimator1 = ObjectAnimator.ofFloat(this, "translationX", tDirection == FLY_DIRECTION_LEFT ? mFlyDistance : -mFlyDistance);
            tAnimator1.setDuration(mFlyDuration / 2);
            final ObjectAnimator tAnimator2 = ObjectAnimator.ofFloat(this, "translationX", 0);
            tAnimator2.setDuration(mFlyDuration / 2);
            tAnimatorSet.play(tAnimator1).before(tAnimator2);
            tAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            tAnimatorSet.setInterpolator(new DecelerateInterpolator());
            tAnimatorSet.start();
        }
    }

    private void startFlying(int tDirection) {
        mCurrentFlyTime = System.currentTimeMillis();
        if ((mCurrentFlyTime - mLastFlyTime) > (mFlyDuration + 100)) {
            mLastFlyTime = mCurrentFlyTime;
            AnimatorSet tAnimatorSet = new AnimatorSet();
            // TOP moves the view down by mFlyDistance, and BOTTOM moves it up, before each returns
            // to 0.
            final ObjectAnimator tAnimator1 = ObjectAnimator.ofFloat(this, "translationY", tDirection == FLY_DIRECTION_TOP ? mFlyDistance : -mFlyDistance);
            tAnimator1.setDuration(mFlyDuration / 2);
            final ObjectAnimator tAnimator2 = ObjectAnimator.ofFloat(this, "translationY", 0);
            tAnimator2.setDuration(mFlyDuration / 2);
            tAnimatorSet.play(tAnimator1).before(tAnimator2);
            tAnimatorSet.setInterpolator(new DecelerateInterpolator());
            tAnimatorSet.start();
        }
    }

    /**
     * First measures how far the child sticks out of the padded area. If it does, the method
     * scrolls nearly a page rather than just the overflow. Example: width 1000, a 200 px child 50
     * px past the right edge gives 1000 + 50 - 200 - 100 = 750.
     */
    private boolean requestHorizontalPageChange(View child, Rect rect) {
        int parentLeft = getPaddingLeft();
        int parentRight = getWidth() - getPaddingRight();
        int childLeft = child.getLeft() + rect.left - child.getScrollX();
        int childRight = childLeft + rect.width();
        int offScreenLeft = Math.min(0, childLeft - parentLeft);
        int offScreenRight = Math.max(0, childRight - parentRight);
        int dx;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, where overflow past the right side is
        // resolved first.
        if (getLayoutDirection() == 1) {
            if (offScreenRight != 0) {
                dx = offScreenRight;
            } else {
                dx = Math.max(offScreenLeft, childRight - parentRight);
            }
        } else if (offScreenLeft != 0) {
            dx = offScreenLeft;
        } else {
            // When the child does not overflow the left side, it scrolls right only by its
            // overflow; a fully visible child gives 0 and no scroll.
            dx = Math.min(childLeft - parentLeft, offScreenRight);
        }
        if (dx != 0) {
            if (dx > 0) {
                dx = getWidth() + dx - child.getWidth() - child.getWidth() / 2;
            } else {
                dx = dx - getWidth() + child.getWidth() + child.getWidth() / 2;
            }
            smoothScrollBy(dx, 0);
            return true;
        }
        return false;
    }

    /**
     * The vertical form of the page scroll. Example: height 600, a 150 px child 30 px past the
     * bottom gives 600 + 30 - 150 - 75 = 405.
     */
    private boolean requestVerticalPageChange(View child, Rect rect) {
        int parentTop = getPaddingTop();
        int parentBottom = getHeight() - getPaddingBottom();
        int childTop = child.getTop() + rect.top - child.getScrollY();
        int childBottom = childTop + rect.height();
        int offScreenTop = Math.min(0, childTop - parentTop);
        int offScreenBottom = Math.max(0, childBottom - parentBottom);
        int dy;
        if (getLayoutDirection() == 1) {
            if (offScreenBottom != 0) {
                dy = offScreenBottom;
            } else {
                dy = Math.max(offScreenTop, childBottom - parentBottom);
            }
        } else if (offScreenTop != 0) {
            dy = offScreenTop;
        } else {
            dy = Math.min(childTop - parentTop, offScreenBottom);
        }
        if (dy != 0) {
            if (dy > 0) {
                dy = getHeight() + dy - child.getHeight() - child.getHeight() / 2;
            } else {
                dy = dy - getHeight() + child.getHeight() + child.getHeight() / 2;
            }
            smoothScrollBy(0, dy);
            return true;
        }
        return false;
    }

    /**
     * Scrolls so the child's top lands at parentTop + height/2 - childHeight/2. Example: height
     * 600, no padding, a 200 px tall child at top 350 has a target of 200, so dy = 150 and the
     * child ends at 200-400. It returns false when the child is already centered.
     */
    private boolean requestVerticalCenterChange(View child, Rect rect) {
        System.currentTimeMillis();
        int parentTop = getPaddingTop();
        int parentBottom = getHeight() - getPaddingBottom();
        int childTop = child.getTop() + rect.top - child.getScrollY();
        int childBottom = childTop + rect.height();
        int offScreenTop = childTop - (getHeight() / 2 + parentTop - child.getHeight() / 2);
        int offScreenBottom = childBottom - (parentBottom - getHeight() / 2 + child.getHeight() / 2);
        int dy;
        if (getLayoutDirection() == 1) {
            dy = offScreenBottom;
        } else {
            dy = offScreenTop;
        }
        Trace.Info("requestVerticalCenterChange:dy:" + dy);
        if (dy != 0) {
            smoothScrollBy(0, dy);
            return true;
        }
        return false;
    }

    /**
     * The horizontal form of the centering. Example: width 1000, a 200 px child at left 700 has a
     * target of 400, so dx = 300. The RTL branch measures from the right side instead.
     */
    private boolean requestHorizontalCenterChange(View child, Rect rect) {
        int parentLeft = getPaddingLeft();
        int parentRight = getWidth() - getPaddingRight();
        int childLeft = child.getLeft() + rect.left - child.getScrollX();
        int childRight = childLeft + rect.width();
        int offScreenLeft = childLeft - (getWidth() / 2 + parentLeft - child.getWidth() / 2);
        int offScreenRight = childRight - (parentRight - getWidth() / 2 + child.getWidth() / 2);
        int dx;
        if (getLayoutDirection() == 1) {
            dx = offScreenRight;
        } else {
            dx = offScreenLeft;
        }
        Trace.Info("requestHorizontalCenterChange:dx:" + dx);
        if (dx != 0) {
            smoothScrollBy(dx, 0);
            return true;
        }
        return false;
    }
}
