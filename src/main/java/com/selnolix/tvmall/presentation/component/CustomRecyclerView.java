/*
 * A RecyclerView for D-pad focus that scrolls in X only. It draws the focused child last so it
 * overlaps its neighbours, and it replaces the framework's keep-the-child-visible scrolling with
 * either a page jump or centering. It also handles left and right keys when focus cannot move
 * further. At an edge item the key triggers a short bounce of the whole view, if enabled for that
 * side; otherwise the view scrolls by a fixed offset so hidden neighbours come into view.
 * requestChildRectangleOnScreen picks the scroll mode from mChangeType unless mChangeSwitch is
 * off.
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
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import iapp.eric.utils.base.Trace;

public class CustomRecyclerView extends RecyclerView {
    /**
     * Both fly flags start false, so edge keys fall through to default handling until setFlyable
     * enables a side.
     */
    private boolean mFlyableLeft = false;//设置左方向是否允许飞行
    private boolean mFlyableRight = false;//设置右方向是否允许飞行

    private static final int FLY_DIRECTION_LEFT = 1;//左方向飞行编码
    private static final int FLY_DIRECTION_RIGHT = 2;//右方向飞行编码
    private static final float DEFAULT_FLY_DISTANCE = 80;//默认飞行距离
    private static final int DEFAULT_EDGE_OFFSET = 60;//默认边界移动距离


    private float mFlyDistance = DEFAULT_FLY_DISTANCE;//飞行距离
    private long mFlyDuration = 200; //飞行耗时
    /**
     * mLastFlyTime throttles startFlying: a new bounce starts only after mFlyDuration + 100 ms,
     * which is 300 ms with the default 200 ms duration.
     */
    private long mLastFlyTime = 0;//上次飞行时间
    private long mCurrentFlyTime = 0;//当前飞行时间
    /**
     * Child index, not adapter position, of the focused child found during the current
     * drawing-order pass, or -1 if none has been found yet.
     */
    private int mTopPosition = -1;//当前顶层view位置

    private static final int CHANGE_TYPE_PAGE = 0;//翻页型移动方式
    private static final int CHANGE_TYPE_CENTER = 1;//焦点居中型移动方式
    private static final int CHANGE_TYPE_NONE = 3;//无移动方式
    /**
     * The constants are private, so setChangeType callers pass raw ints: 0 pages, 1 centers, and
     * any other value, including 3, uses the framework's default scrolling.
     */
    private int mChangeType = CHANGE_TYPE_PAGE;//焦点移动方式

    /**
     * Pixels scrolled per key press when focus cannot move further but the focused item is not an
     * edge item.
     */
    private int mEdgeOffset = DEFAULT_EDGE_OFFSET;//边界移动距离
    /**
     * Number of trailing adapter items left out of the count when isEdgeItem looks for the right
     * edge of a grid.
     */
    private int mEdgeItemFix = 0;//边界补偿


    //是否开启焦点换屏功能
    private boolean mChangeSwitch = true;

    public boolean ismChangeSwitch() {
        return mChangeSwitch;
    }

    public void cancleCustomOrder(boolean customOrder) {
        mCustomOrder = customOrder;
    }

    //是否自定义了绘制顺序
    private boolean mCustomOrder = true;

    public void setmChangeSwitch(boolean mChangeSwitch) {
        this.mChangeSwitch = mChangeSwitch;
    }

    public void setChangeType(int changeType) {
        mChangeType = changeType;
    }

    public CustomRecyclerView(Context context) {
        super(context);
        // Needed so the framework consults getChildDrawingOrder; without it the focused child
        // would not be raised above its neighbours.
        setChildrenDrawingOrderEnabled(true);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 设置是否允许飞行，飞行方向
     *
     * @param flyableLeft  向左飞行
     * @param flyableRight 向右飞行
     */
    public void setFlyable(boolean flyableLeft, boolean flyableRight) {
        this.mFlyableLeft = flyableLeft;
        this.mFlyableRight = flyableRight;
    }

    /**
     * 设置飞行距离（正数)
     *
     * @param flyable
     */
    public void setFlyDistance(float flyable) {
        // Stored as a magnitude; startFlying applies the sign from the direction.
        this.mFlyDistance = Math.abs(flyable);
    }

    /**
     * 设置飞行耗时
     *
     * @param duration
     */
    public void setFlyDuration(long duration) {
        // Zero or negative durations fall back to 200 ms.
        this.mFlyDuration = duration <= 0 ? 200 : duration;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps two slots in the order: the focused child is drawn last, and the child that would
        // have been drawn last takes the focused child's slot. Example: 5 children with index 2
        // focused give the order 0, 1, 4, 3, 2.
        if (mCustomOrder) {
            // Resetting at i == 0 relies on the framework asking for indices from 0 upward in each
            // pass, so an index recorded in an earlier frame is not reused.
            if (i == 0) {
                mTopPosition = -1;
            }

            final View v = this.getChildAt(i);
            if (v != null) {
                if (v.isFocused()) {
                    mTopPosition = i;
                    i = childCount - 1;
                } else if (i == (childCount - 1) && mTopPosition != -1) {
                    i = mTopPosition;
                }
            }
        }

        return i;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        Trace.Info("requestChildRectangleOnScreen:mChangeType" + mChangeType);
        // With the switch off, all scrolling is the framework's default.
        if (!mChangeSwitch) {
            return super.requestChildRectangleOnScreen(child, rect, immediate);
        }

        switch (mChangeType) {
            case CHANGE_TYPE_PAGE:
                return requestHorizontalPageChange(child, rect);
            case CHANGE_TYPE_CENTER:
                return requestHorizontalCenterChange(child, rect);
            default:
                return super.requestChildRectangleOnScreen(child, rect, immediate);
        }
    }

    public void setEdgeOffset(int offset) {
        mEdgeOffset = offset;
    }

    public void setEdgeItemFix(int itemcount) {
        mEdgeItemFix = itemcount;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View view;
            int position;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The extra handling applies only when the focused child has no focusable
                    // neighbour to its left inside this view; otherwise the key goes to the
                    // default handling, which moves focus.
                    view = getFocusedChild();
                    if (view != null && FocusFinder.getInstance().findNextFocus(CustomRecyclerView.this, view, View.FOCUS_LEFT) == null) {
                        position = getChildAdapterPosition(view);//获取选中的左边缘
                        // An edge item either bounces and consumes the key, or breaks out so the
                        // default handling runs.
                        if (isEdgeItem(position, true)) {
                            if (mFlyableLeft) {
                                startFlying(FLY_DIRECTION_LEFT);//允许左方向飞行
                                return true;
                            }
                            break;//不允许飞行，交给默认处理
                        } else
                            scrollBy(-mEdgeOffset, 0);
                        // For a non-edge item the view has just scrolled by mEdgeOffset. A first
                        // press is still passed on to the default handling, while auto-repeated
                        // presses are consumed, so holding the key keeps scrolling.
                        if (event.getRepeatCount() > 0) {
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    view = getFocusedChild();
                    // Mirrors the left case with FOCUS_RIGHT, the right-edge test and a positive
                    // scroll.
                    if (view != null && FocusFinder.getInstance().findNextFocus(CustomRecyclerView.this, view, View.FOCUS_RIGHT) == null) {
                        position = getChildAdapterPosition(view);//获取选中的右边缘
                        if (isEdgeItem(position, false)) {
                            if (mFlyableRight) {
                                startFlying(FLY_DIRECTION_RIGHT);//允许右方向飞行
                                return true;
                            }
                            break;//不允许飞行，交给默认处理
                        } else
                            scrollBy(mEdgeOffset, 0);

                        if (event.getRepeatCount() > 0) {
                            return true;
                        }

                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 是否边缘
     *
     * @param isLeft
     */
    private boolean isEdgeItem(int position, boolean isLeft) {
        // In a grid, the left edge is any position in the first group of spanCount positions; for
        // other layout managers it is only position 0.
        if (isLeft) {
            //左边缘
            if (getLayoutManager() instanceof GridLayoutManager) {
                if (position < ((GridLayoutManager) getLayoutManager()).getSpanCount()) {
                    return true;
                }
            } else if (position == 0) {
                return true;
            }
        } else {
            //右边缘
            if (getLayoutManager() instanceof GridLayoutManager) {
                // With a fix of 2, 11 items and span 3, fixCount is 9 and pages is (9 + 2) / 3 - 1
                // = 2, so positions from 6 on count as the right edge, including the two trailing
                // items left out of the count.
                int fixCount = getAdapter().getItemCount() - mEdgeItemFix;
                // pages is the index of the last group of spanCount items. For example, 11 items,
                // fix 0 and span 3 give (11 + 2) / 3 - 1 = 3, so positions from 3 * 3 = 9 on count
                // as the right edge.
                int pages = (fixCount + ((GridLayoutManager) getLayoutManager()).getSpanCount() - 1) / ((GridLayoutManager) getLayoutManager()).getSpanCount() - 1;
                if (position >= pages * ((GridLayoutManager) getLayoutManager()).getSpanCount()) {
                    return true;
                }
            } else if (position == getAdapter().getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始飞行
     *
     * @param direction
     */
    private void startFlying(int direction) {
        mCurrentFlyTime = System.currentTimeMillis();
        // Presses arriving within mFlyDuration + 100 ms of the last started bounce do nothing, so
        // a held key does not stack animations; mLastFlyTime updates only when a bounce starts.
        if (mCurrentFlyTime - mLastFlyTime > mFlyDuration + 100) {
            mLastFlyTime = mCurrentFlyTime;
            AnimatorSet mAnimatorSet = new AnimatorSet();
            // A left bounce moves the view right by mFlyDistance and a right bounce moves it left,
            // each over half the duration. With a single target value, the animator starts from
            // the current translationX.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationX", direction == FLY_DIRECTION_LEFT ? mFlyDistance : -mFlyDistance);//发散
            animator1.setDuration(mFlyDuration / 2);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "translationX", 0);//收束
            animator2.setDuration(mFlyDuration / 2);
            // The return to 0 plays only after the outward move ends; the decelerate interpolator
            // set on the set applies to both animators.
            mAnimatorSet.play(animator1).before(animator2);
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimatorSet.setInterpolator(new DecelerateInterpolator());
            mAnimatorSet.start();
        }
    }

    /**
     * 水平移动，看首尾view
     *
     * @param child
     * @param rect
     * @return true View will be scrolled
     */
    private boolean requestHorizontalPageChange(View child, Rect rect) {
        // The delta value is the number of pixels the content
        // should be scrolled in X. It's only non-zero if the
        // child is not fully visible.
        int delta = 0;
        // The left and right bounds of the visible area.
        // The left edge of the child plus the left of the selected
        // rectangle gives the absolute left coordinate of the rectangle.
        final int leftBound = getPaddingLeft();
        final int rightBound = getWidth() - getPaddingRight();
        // The rectangle's left edge in this view's coordinates. leftDelta is negative only if the
        // rectangle sticks out past the left padding, and rightDelta is positive only if it sticks
        // out past the right padding.
        final int parentLeft = child.getLeft() + rect.left - child.getScrollX();
        final int parentRight = parentLeft + rect.width();
        final int leftDelta = Math.min(0, parentLeft - leftBound);
        final int rightDelta = Math.max(0, parentRight - rightBound);

        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            // RTL mirrors the LTR rule, preferring a right overflow.
            if (rightDelta != 0) {
                delta = rightDelta;
            } else {
                delta = Math.max(leftDelta, parentRight - rightBound);
            }
        } else {
            // In LTR a left overflow wins. Otherwise the smaller of the left gap and the right
            // overflow is used, which is 0 when the rectangle is fully visible, so nothing scrolls
            // and false is returned.
            if (leftDelta != 0) {
                delta = leftDelta;
            } else {
                delta = Math.min(parentLeft - leftBound, rightDelta);
            }
        }
        if (delta != 0) {
            // The minimal delta is widened to roughly a page. With width 1000, child width 200 and
            // delta 50: 1000 + 50 - 200 - 100 + 39 = 789. A delta of -50 gives -50 - 1000 + 200 +
            // 100 - 39 = -789.
            if (delta > 0) {
                delta = getWidth() + delta - child.getWidth() - child.getWidth() / 2 + 39;
            } else {
                delta = delta - getWidth() + child.getWidth() + child.getWidth() / 2 - 39;
            }
            // The scroll is animated, and true tells the caller that a scroll was started.
            smoothScrollBy(delta, 0);
            return true;
        }
        return false;
    }

    /**
     * 水平移动，将焦点fv到居中位置
     *
     * @param child
     * @param rect
     * @return true View will be scrolled
     */
    private boolean requestHorizontalCenterChange(View child, Rect rect) {
        // The delta value is the number of pixels the content
        // should be scrolled in X to center the child.
        int delta = 0;
        // The left and right bounds of the visible area.
        // The left edge of the child plus the left of the selected
        // rectangle gives the absolute left coordinate of the rectangle.
        final int leftBound = getPaddingLeft();
        final int rightBound = getWidth() - getPaddingRight();
        final int parentLeft = child.getLeft() + rect.left - child.getScrollX();
        final int parentRight = parentLeft + rect.width();

        // leftDelta is how far the rectangle's left edge is from the position that would center a
        // child of this width, shifted by the left padding. Example: width 1000, no padding, child
        // 200 and parentLeft 700 give 700 - (500 - 100) = 300, which scrolls the child to
        // 400..600.
        final int leftDelta = parentLeft - (getWidth() / 2 + leftBound - child.getWidth() / 2);//让单个item居中
        // The RTL counterpart, measured from the right edge.
        final int rightDelta = parentRight - (rightBound - getWidth() / 2 + child.getWidth() / 2);

        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            delta = rightDelta;
        } else {
            delta = leftDelta;
        }

        // Unlike page mode, this scrolls even a fully visible child; it returns false only when
        // the child is already centered.
        if (delta != 0) {
            smoothScrollBy(delta, 0);
            return true;
        }
        return false;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Any exception from the framework call is printed and swallowed, so callers never see it.
        try {
            super.setLayoutManager(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }
}
