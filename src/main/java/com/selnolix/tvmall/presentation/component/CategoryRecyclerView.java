/*
 * RecyclerView for D-pad navigation that adds edge feedback and optional centered scrolling. On
 * each key-down, dispatchKeyEvent checks whether focus can move further in the pressed direction.
 * If it cannot and the focused item sits on a grid edge, a short bounce plays through startFlying
 * or startFlyingLR; otherwise it nudges the list by mEdgeOffset. When switched on and given a page
 * or center type, requestChildRectangleOnScreen scrolls the focused child to the vertical middle.
 */
package com.selnolix.tvmall.presentation.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CategoryRecyclerView extends RecyclerView {

    /**
     * Left and right bounces stay off until setFlyable turns them on; top and bottom are on, and
     * this class has no setter for them.
     */
    private boolean mFlyableLeft = false;// 设置左方向键飞动效果
    private boolean mFlyableRight = false;// 设置右方向键飞动效果
    private boolean mFlyableTop = true;// 向上飞动效果
    private boolean mFlyableBottom = true;// 向下飞动效果

    /**
     * Translation in pixels for a bounce; it is stored as a positive value and each fly method
     * picks the sign from the direction.
     */
    private float mFlyDistance = DEFAULT_FLY_DISTANCE;
    private long mFlyDuration = DEFAULT_FLY_DURATION;

    /**
     * Start time of the last bounce. A new bounce starts only when more than mFlyDuration + 100 ms
     * have passed, which is 300 ms with the defaults.
     */
    private long mLastFlyTime = 0;
    private long mCurrentFlyTime = 0;
    private int mTopPosition = -1;// 上次焦点所在顶部位置
    /**
     * Plain scrolling applies until setChangeType is called.
     */
    private int mChangeType = CHANGE_TYPE_NONE;
    /**
     * Page and center types both lead to requestHorizontalCenterChange; any other value, including
     * the default 3, keeps RecyclerView's own scrolling. These constants are private, so callers
     * of setChangeType pass the raw ints.
     */
    private static final int CHANGE_TYPE_PAGE = 0;
    private static final int CHANGE_TYPE_CENTER = 1;
    private static final int CHANGE_TYPE_NONE = 3;
    /**
     * Used as the scroll step, in pixels, when the focused item has nothing focusable above or
     * below it but is not on the edge row.
     */
    private int mEdgeOffset = DEFAULT_EDGE_OFFSET;//距离顶部或底部的边界距离
    /**
     * When false, requestChildRectangleOnScreen goes straight to the default behaviour, whatever
     * mChangeType holds.
     */
    private boolean mChangeSwitch = true;//控制翻页开关
    private boolean mCustomOrder = true;

    private static final float DEFAULT_FLY_DISTANCE = 80;
    private static final long DEFAULT_FLY_DURATION = 200;

    private static final int DEFAULT_EDGE_OFFSET = 60;

    /**
     * Top and left share the value 1, bottom and right share 2; each pair is only compared inside
     * its own fly method, so the overlap has no effect.
     */
    private static final int FLY_DIRECTION_TOP = 1;
    private static final int FLY_DIRECTION_BOTTOM = 2;
    private static final int FLY_DIRECTION_LEFT = 1;
    private static final int FLY_DIRECTION_RIGHT = 2;

    private int mEdgeItemFix = 0;
    public CategoryRecyclerView(Context context) {
        super(context);
        // Makes the framework ask getChildDrawingOrder for the drawing order; each constructor
        // enables it.
        this.setChildrenDrawingOrderEnabled(true);
    }

    public CategoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setChildrenDrawingOrderEnabled(true);
    }

    public CategoryRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setChildrenDrawingOrderEnabled(true);
    }

    public void setFlyable(boolean tFlyableLeft, boolean tFlyableRight) {
        this.mFlyableLeft = tFlyableLeft;
        this.mFlyableRight = tFlyableRight;
    }

    public void setFlyDistance(float tDistance) {
        // The absolute value is kept because the fly methods choose the sign; -50 is stored as 50.
        this.mFlyDistance = Math.abs(tDistance);
    }

    public void setFlyDuration(long tDuration) {
        // A zero or negative duration falls back to 200 ms.
        this.mFlyDuration = tDuration <= 0 ? DEFAULT_FLY_DURATION : tDuration;
    }

    public boolean ismChangeSwitch() {
        return mChangeSwitch;
    }

    public void cancleCustomOrder(boolean tCancle) {
        this.mCustomOrder = tCancle;
    }

    public void setmChangeSwitch(boolean mChangeSwitch) {
        this.mChangeSwitch = mChangeSwitch;
    }

    /**
     * 0 or 1 turn on centered scrolling when a child takes focus; any other value gives default
     * scrolling.
     */
    public void setChangeType(int tType) {
        this.mChangeType = tType;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Identity order draws children by index, so later children paint over earlier ones.
        return i;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        if (!mChangeSwitch) {
            return super.requestChildRectangleOnScreen(child, rect, immediate);
        }

        switch (mChangeType) {
            case CHANGE_TYPE_PAGE:
            case CHANGE_TYPE_CENTER:
                return requestHorizontalCenterChange(child, rect);
            default:
                return super.requestChildRectangleOnScreen(child, rect, immediate);
        }
    }

    /**
     * 距离顶部或底部的边界距离
     *
     * @param tOffset
     */
    public void setEdgeOffset(int tOffset) {
        this.mEdgeOffset = tOffset;
    }


    public void setEdgeItemFix(int count){
        this.mEdgeItemFix=count;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        // Only key-down is examined; key-up and other actions go straight to super.
        if (action == KeyEvent.ACTION_DOWN) {
            // getFocusedChild returns the direct child that holds or contains focus, and the
            // checks below only run when there is one.
            View tView = this.getFocusedChild();
            if (tView != null) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        // A null result means no focusable view lies below inside this
                        // RecyclerView; only then does edge handling apply.
                        if (FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_DOWN) == null) {
                            int tPosition = this.getChildAdapterPosition(tView);
                            // On the bottom row the bounce plays and the key is consumed; with
                            // bottom bouncing off, the event falls through to super.
                            if (isEdgeItem(tPosition, false)) {
                                if (mFlyableBottom) {
                                    startFlying(FLY_DIRECTION_BOTTOM);
                                    return true;
                                }
                            } else {
                                // Not on the bottom row, yet nothing focusable lies below, for
                                // example when the next row is not laid out: scroll by mEdgeOffset
                                // to bring it in. A first press still reaches super, while
                                // held-key repeats are consumed so that only the scroll happens.
                                this.scrollBy(0, mEdgeOffset);
                                if (event.getRepeatCount() > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        if (FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_UP) == null) {
                            int tPosition = this.getChildAdapterPosition(tView);
                            // The same handling upward: a bounce on the top row, otherwise a
                            // scroll up by mEdgeOffset.
                            if (isEdgeItem(tPosition, true)) {
                                if (mFlyableTop) {
                                    startFlying(FLY_DIRECTION_TOP);
                                    return true;
                                }
                            } else {
                                this.scrollBy(0, -mEdgeOffset);
                                if (event.getRepeatCount() > 0) {
                                    return true;
                                }
                            }
                        }
                    }

                    break;
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_LEFT) == null) {
                            int tPosition = this.getChildAdapterPosition(tView);
                            Log.d("test", "KeyEvent.KEYCODE_DPAD_LEFT " + tPosition);
                            // Left and right have no scroll fallback; outside the first column, or
                            // with left bouncing off, the key goes on to super.
                            if (isFirstLine(tPosition)) {// 边界检测
                                if (mFlyableLeft) {
                                    startFlyingLR(FLY_DIRECTION_LEFT);
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        if (FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_RIGHT) == null) {
                            int tPosition = this.getChildAdapterPosition(tView);
                            Log.d("test", "KeyEvent.KEYCODE_DPAD_RIGHT " + tPosition);
                            // A right bounce needs the item to close its row, as islastLine
                            // decides.
                            if (islastLine(tPosition)) {// 边界检测
                                if (mFlyableRight) {
                                    startFlyingLR(FLY_DIRECTION_RIGHT);
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 每一行的第一个
     *
     * @param position
     * @return
     */
    private boolean isFirstLine(int position) {
        if (this.getLayoutManager() instanceof GridLayoutManager) {
            // With 4 spans, positions 0, 4 and 8 are first in their row; a non-grid layout treats
            // every position as first.
            return (0 == position % ((GridLayoutManager) this.getLayoutManager()).getSpanCount());
        } else {
            return true;
        }
    }

    private boolean islastLine(int position) {
        if (this.getLayoutManager() instanceof GridLayoutManager) {
            // With 4 spans, positions 3, 7 and 11 close a row; in a shorter last row, such as
            // position 9 of 10 items, the last item does not count. Non-grid layouts count every
            // position.
            return ((position + 1) % (((GridLayoutManager) this.getLayoutManager()).getSpanCount()) == 0);
        } else {
            return true;
        }
    }

    private boolean isEdgeItem(int position, boolean isTop) {
        if (isTop) {
            // Top edge: in a grid, the first span-count positions, such as 0 to 3 with 4 spans;
            // otherwise only position 0.
            if(this.getLayoutManager() instanceof GridLayoutManager)
                return position <= (((GridLayoutManager) this.getLayoutManager()).getSpanCount() - 1);
            else
                return position == 0;
        } else {
            if (this.getLayoutManager() instanceof GridLayoutManager) {
                int tCount = this.getAdapter().getItemCount();
                int line = ((GridLayoutManager) this.getLayoutManager()).getSpanCount();
                // Bottom edge when the last row is full: 12 items and 4 spans give positions 8 to
                // 11.
                if((tCount%line)==0) return position>=(tCount-line);
                // Partial last row: 10 items and 4 spans leave 10 % 4 = 2, so positions 8 and 9.
                return position >= (tCount - tCount%line);
            }
            else {
                // Non-grid layouts treat only the final adapter item as the bottom edge.
                return position == (this.getAdapter().getItemCount() - 1);
            }
        }
    }

    private void startFlyingLR(int tDirection) {
        mCurrentFlyTime = System.currentTimeMillis();
        // A press inside the throttle window starts no animation, but dispatchKeyEvent still
        // consumes it, so a held key at an edge keeps focus where it is.
        if (mCurrentFlyTime - mLastFlyTime > mFlyDuration + 100) {// timer
            mLastFlyTime = mCurrentFlyTime;
            AnimatorSet tAnimatorSet = new AnimatorSet();
            ObjectAnimator tAnimator1 = null;
            if (tDirection == FLY_DIRECTION_LEFT) {
                // A left edge shifts the view right by the distance and a right edge shifts it
                // left, so the view bounces away from the pressed side.
                tAnimator1 = ObjectAnimator.ofFloat(this, "translationX", mFlyDistance);
            } else {
                tAnimator1 = ObjectAnimator.ofFloat(this, "translationX", -mFlyDistance);
            }
            // The move out and the move back each take half the duration, 100 ms apiece by
            // default, and play one after the other.
            tAnimator1.setDuration(mFlyDuration / 2);
            ObjectAnimator tAnimator2 = ObjectAnimator.ofFloat(this, "translationX", 0);
            tAnimator2.setDuration(mFlyDuration / 2);
            tAnimatorSet.play(tAnimator1).before(tAnimator2);
            tAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            tAnimatorSet.setInterpolator(new DecelerateInterpolator());
            tAnimatorSet.start();
        }

    }

    /**
     * Vertical counterpart of startFlyingLR. It shares mLastFlyTime, so vertical and horizontal
     * bounces throttle each other; a top edge moves the view down and a bottom edge moves it up.
     */
    private void startFlying(int tDirection) {
        mCurrentFlyTime = System.currentTimeMillis();
        if (mCurrentFlyTime - mLastFlyTime > mFlyDuration + 100) {// timer
            mLastFlyTime = mCurrentFlyTime;
            AnimatorSet tAnimatorSet = new AnimatorSet();
            ObjectAnimator tAnimator1 = null;
            if (tDirection == FLY_DIRECTION_TOP) {
                tAnimator1 = ObjectAnimator.ofFloat(this, "translationY", mFlyDistance);
            } else {
                tAnimator1 = ObjectAnimator.ofFloat(this, "translationY", -mFlyDistance);
            }
            tAnimator1.setDuration(mFlyDuration / 2);
            ObjectAnimator tAnimator2 = ObjectAnimator.ofFloat(this, "translationY", 0);
            tAnimator2.setDuration(mFlyDuration / 2);
            tAnimatorSet.play(tAnimator1).before(tAnimator2);
            tAnimatorSet.setInterpolator(new DecelerateInterpolator());
            tAnimatorSet.start();
        }

    }


    private boolean requestHorizontalPageChange(View child, Rect rect) {
        return false;
    }

    /**
     * 将获得焦点的子项滚动到垂直居中
     * @param child
     * @param rect
     * @return
     */
    private boolean requestHorizontalCenterChange(View child, Rect rect) {
        boolean tresponse = false;
        int parentTop = getPaddingTop();

        // Child top in this view's coordinates: the child's top plus the rect's top offset, minus
        // the child's own scroll.
        int childTop = child.getTop() + rect.top - child.getScrollY();

        // Distance from the position that centers the child: with a view height of 1000, padding 0
        // and a child 200 tall at top 700, the target is 400 and dy is 300, a scroll down.
        int dy = childTop - (getHeight() / 2 + parentTop - child.getHeight() / 2);

        // Returns true only when a scroll was started; a child that is already centered returns
        // false.
        if (dy != 0) {
            this.smoothScrollBy(0, dy);
            tresponse = true;
        }
        return tresponse;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Exceptions from super are printed and dropped, so the caller gets no sign that setting
        // the layout manager failed.
        try {
            super.setLayoutManager(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
