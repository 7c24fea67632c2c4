/*
 * Extends RecyclerView for D-pad navigation of a vertically scrolled list or grid, drawing the
 * focused child last so it overlaps its neighbours. dispatchKeyEvent sets mChangeType before focus
 * moves: up and down choose centring, left and right choose none. requestChildRectangleOnScreen
 * then reads that type to centre or page the newly focused child, or to fall back to the default.
 * When up or down finds no next focusable view, the list either bounces by animating translationY
 * at a data edge or scrolls by a fixed offset.
 */
package com.selnolix.tvmall.view.ui;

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

/**
 * 自定义RecyclerView
 */
public class CustomRecyclerView extends RecyclerView{

    private static final long DEFAULT_FLY_DURATION = 200;       // 默认飞起的时长
    private static final float DEFAULT_FLY_DISTANCE = 80f;      // 默认飞出手机屏幕外距离
    private static final int DEFAULT_EDGE_OFFSET = 120;       // 默认到达边缘时的滚动距离

    private static final int FLY_DIRECTION_TOP = 1;             // 焦点上飞标志值
    private static final int FLY_DIRECTION_BOTTOM = 2;          // 焦点下飞标志值

    public static final int CHANGE_TYPE_PAGE = 0;               // 对齐方式，横向移页
    public static final int CHANGE_TYPE_CENTER = 1;             // 对齐方式，横向居中
    public static final int CHANGE_TYPE_NONE = 3;               // 不做任何处理

    private boolean mFlyableLeft = false;                       // 左边是否允许飞边，默认不允许
    private boolean mFlyableRight = true;                       // 右边是否允许飞边，默认允许
    private float mFlyDistance = DEFAULT_FLY_DISTANCE;          // 飞出手机屏幕边沿距离
    private long mFlyDuration = DEFAULT_FLY_DURATION;           // 飞起的时长
    /**
     * Start time of the last bounce. startFlying ignores calls made within mFlyDuration + 100 ms
     * of it.
     */
    private long mLastFlyTime = 0;                              // 上次飞的时间
    private long mCurrentFlyTime = 0;                           // 当前飞的时间
    /**
     * Index of the focused child found in the current drawing pass, or -1. It is reset when
     * getChildDrawingOrder is asked for index 0.
     */
    private int mTopPosition = -1;
    /**
     * Each arrow key-down with a focused child overwrites this, so a value from setChangeType
     * lasts only until the next arrow key.
     */
    private int mChangeType = CHANGE_TYPE_CENTER;                        //更换焦点的方式，默认为居中
    private int mEdgeOffset = DEFAULT_EDGE_OFFSET;              // 到达边缘时的滚动距离
    private boolean mChangeSwitch = true;                       // 设置私有的变化
    private boolean mCustomOrder = true;                        // 设置Item排列顺序
    /**
     * Read only by page mode, where it adds 140 px of extra upward scroll for adapter position 3.
     */
    private boolean mIsNeedIncrease = false;

    private int mEdgeItemFix = 0;

    public CustomRecyclerView(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 设置上飞、下飞标志值
     *
     * @param tFlyableLeft 上飞标志值
     * @param tFlyableRight 下飞标志值
     */
    public void setFlyable(boolean tFlyableLeft, boolean tFlyableRight) {
        this.mFlyableLeft = tFlyableLeft;
        this.mFlyableRight = tFlyableRight;
    }

    /**
     * 设置飞到手机屏幕外的距离（取绝对值）
     *
     * @param tDistance 飞到手机屏幕外的距离
     */
    public void setFlyDistance(float tDistance) {
        this.mFlyDistance = Math.abs(tDistance);
    }

    /**
     * 设置飞起的时间（毫秒）
     *
     * @param tDuration 飞起的时间（毫秒）
     */
    public void setFlyDuration(long tDuration) {
        // A zero or negative duration falls back to 200 ms.
        this.mFlyDuration = tDuration > 0 ? tDuration : DEFAULT_FLY_DURATION;
    }

    public boolean ismChangeSwitch() {
        return mChangeSwitch;
    }

    /**
     * 取消设置自定义排列
     * @param tCancle true:排列方式
     */
    public void cancleCustomOrder(boolean tCancle){
        mCustomOrder=tCancle;
    }

    /**
     * 设置变化的方式开关
     * @param tChangeSwitch true：获取焦点的变化方式
     */
    public void setmChangeSwitch(boolean tChangeSwitch) {
        this.mChangeSwitch = tChangeSwitch;
    }

    /**
     * 设置改变焦点的方式
     */
    public void setChangeType(int tType){
        this.mChangeType=tType;
    }

    /**
     * 重新定义Item的获取
     */
    @Override
    protected int getChildDrawingOrder(int tChildCount, int tPosition) {
        // Swaps the focused child into the last drawing slot. With 4 children and child 1 focused,
        // calls for 0..3 return 0, 3, 2, 1, so child 1 is drawn last. This relies on indexes being
        // requested in ascending order from 0, because mTopPosition carries over between calls.
        if (!mCustomOrder){return tPosition;}
        if (tPosition==0){
            mTopPosition=-1;
        }
        View firstChild = getChildAt(tPosition);
        if (firstChild==null){return tPosition;}
        // isFocused is true only when the child itself holds focus, not one of its descendants.
        if (firstChild.isFocused()) {
            mTopPosition = tPosition;
            tPosition = tChildCount - 1;
        }else if(tPosition == tChildCount -1 && mTopPosition != -1){
            tPosition = mTopPosition;
        }
        return tPosition;
    }

    /**
     * 重写焦点变化的方式,让焦点移页或焦点移动到中间
     */
    @Override
    public boolean requestChildRectangleOnScreen(View tChild, Rect tRect, boolean tImmediate) {
        boolean scroll;
        // With the switch off, or with CHANGE_TYPE_NONE or any unknown type, the default scrolling
        // applies. The result tells whether a scroll was started.
        if(!mChangeSwitch){
            scroll = super.requestChildRectangleOnScreen(tChild, tRect, tImmediate);
            return scroll;
        }
        switch (mChangeType){
            case CHANGE_TYPE_PAGE:
                scroll = requestHorizontalPageChange(tChild, tRect);
                break;
            case CHANGE_TYPE_CENTER:
                scroll = requestHorizontalCenterChange(tChild, tRect);
                break;
            default:
                scroll = super.requestChildRectangleOnScreen(tChild, tRect, tImmediate);
                break;
        }
        return  scroll;
    }

    /**
     * 设置到达边缘时的滚动距离
     * @param distance 滚动距离
     */
    public void setEdgeOffset(int distance){
        mEdgeOffset = distance;
    }

    public void setEdgeItemFix(int number){
        mEdgeItemFix = number;
    }


    /**
     * 按键事件分发
     * @param tEvent 按键对象
     * @return true为不继续向下传递，否则交给父类分发
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent tEvent) {
        // Only key-down events with a focused direct child are inspected. Every other event, and
        // every case that does not return early, goes to the superclass, which moves focus.
        if (tEvent.getAction() == KeyEvent.ACTION_DOWN) {
            View tView = getFocusedChild();
            if (tView != null) {
                switch (tEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        mChangeType=CHANGE_TYPE_CENTER;
                        // No focusable view lies above within this view. At the first row the list
                        // bounces if mFlyableLeft allows it and the key is consumed; otherwise the
                        // key falls through. Away from the edge the list scrolls up by mEdgeOffset
                        // px (120 by default). The first press still reaches the superclass, but
                        // held-key repeats are consumed.
                        if (FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_UP) == null) {
                            int tPosition = getChildAdapterPosition(tView);
                            if (isEdgeItem(tPosition, true)) {
                                if (mFlyableLeft) {
                                    startFlying(FLY_DIRECTION_TOP);
                                    return true;
                                }
                            }else{
                                scrollBy(0, -mEdgeOffset);
                                if (tEvent.getRepeatCount() >0){
                                    return true;
                                }
                            }
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        mChangeType=CHANGE_TYPE_CENTER;
                        // Mirrors the up case at the bottom edge, gated by mFlyableRight and
                        // scrolling by +mEdgeOffset.
                        if (FocusFinder.getInstance().findNextFocus(this, tView, View.FOCUS_DOWN) == null) {
                            int tPosition = getChildAdapterPosition(tView);
                            if (isEdgeItem(tPosition, false)) {
                                if (mFlyableRight) {
                                    startFlying(FLY_DIRECTION_BOTTOM);
                                    return true;
                                }
                            }else {
                                scrollBy(0, mEdgeOffset);
                                if (tEvent.getRepeatCount() >0){
                                    return true;
                                }
                            }
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        mChangeType=CHANGE_TYPE_NONE;
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        mChangeType=CHANGE_TYPE_NONE;
                        break;
                }
            }
        }
        return super.dispatchKeyEvent(tEvent);
    }

    /**
     * 是否为列表首行或末行的Item
     * @param tPosition Item在列表的位置
     * @param tIsCheckTop 是否为检查的是顶边，还是底边
     * @return true需要飞行，false需要继续判断
     */
    private boolean isEdgeItem(int tPosition, boolean tIsCheckTop) {
        // In a grid every item of the first row counts as the top edge; in a list only position 0.
        if (tIsCheckTop) {
            if (getLayoutManager() instanceof GridLayoutManager){
                GridLayoutManager gridLayoutManager = (GridLayoutManager) getLayoutManager();
                return gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(tPosition, gridLayoutManager.getSpanCount()) == 0;
            } else {
                return tPosition == 0;
            }
        } else {
            if (getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager=((GridLayoutManager) getLayoutManager());
                // Span index of the last item within its row. Every position from that row's first
                // item onward counts as the bottom edge. With 10 items and 4 spans of size 1, item
                // 9 has span index 1, so positions 8 and 9 qualify.
                int spanSize=gridLayoutManager.getSpanSizeLookup().getSpanIndex(getAdapter().getItemCount()-1,gridLayoutManager.getSpanCount());
                return tPosition >= (getAdapter().getItemCount()-1-spanSize);
            }else {
                return tPosition == getAdapter().getItemCount()-1;
            }
        }
    }

    /**
     * 开始飞行，飞起到手机屏幕外，然后返回手机屏幕
     *
     * @param tDirection 飞行方向, FLY_DIRECTION_TOP，FLY_DIRECTION_BOTTOM
     */
    private void startFlying(int tDirection) {
        mCurrentFlyTime = System.currentTimeMillis();
        // With the default 200 ms duration, a new bounce can start only more than 300 ms after the
        // previous one.
        if (mCurrentFlyTime - mLastFlyTime > mFlyDuration + 100) {
            mLastFlyTime = mCurrentFlyTime;
            AnimatorSet tAnimatorSet = new AnimatorSet();
            // A top bounce moves the whole view down by mFlyDistance and a bottom bounce moves it
            // up. Each half lasts mFlyDuration / 2, and the second half returns translationY to 0.
            ObjectAnimator tAnimator1 = ObjectAnimator.ofFloat(this, "translationY", tDirection == FLY_DIRECTION_TOP ? mFlyDistance:-mFlyDistance);
            tAnimator1.setDuration(mFlyDuration / 2);
            ObjectAnimator tAnimator2 = ObjectAnimator.ofFloat(this, "translationY", 0f);
            tAnimator2.setDuration(mFlyDuration / 2);
            tAnimatorSet.play(tAnimator1).before(tAnimator2);
            tAnimatorSet.setInterpolator(new DecelerateInterpolator());
            tAnimatorSet.start();
        }
    }

    /**
     * 横向列表移页式移动
     */
    private boolean requestHorizontalPageChange(View tChild, Rect tRect) {
        boolean scroll = false;
        Trace.Info("child position = " + getChildAdapterPosition(tChild));
        int tPadding = getPaddingTop();
        int parentTop =tPadding ;
        int parentBottom = getHeight() - getPaddingBottom();
        int childTop = tChild.getTop() + tRect.top - tChild.getScrollY();
        int childBottom = childTop + tRect.height();
        int offScreenTop = Math.min(0, childTop - parentTop);
        int offScreenBottom = Math.max(0, childBottom - parentBottom);
        // Negative when the child is cut off above, positive when it is cut off below, and 0 when
        // it fits inside the padded area; at 0 nothing scrolls and false is returned.
        int dy = offScreenTop != 0 ? offScreenTop : Math.min(childTop - parentTop, offScreenBottom);
        if (dy != 0) {
            if (dy > 0) {
                // Extends the scroll by about a page. With height 1000, child height 200 and dy
                // 50: 220 + 110 is taken from 1050, giving 720. A dy of -50 gives -720 the same
                // way.
                dy = getHeight() + dy - (int) (tChild.getHeight() * 1.1f) - (int) (tChild.getHeight() * 1.1f) / 2;
            } else {
                dy = dy - getHeight() + (int) (tChild.getHeight() * 1.1f) + (int) (tChild.getHeight() * 1.1f) / 2;
                if (mIsNeedIncrease&&getChildAdapterPosition(tChild) == 3) {
                    dy -= 140;
                }
            }
            smoothScrollBy(0, dy);
            scroll = true;
        }
        return scroll;
    }

    /**
     * 横向列表居中滚动
     */
    private boolean requestHorizontalCenterChange(View tChild, Rect tRect) {
        boolean scroll = false;
        int tPadding = getPaddingTop();

        int parentTop = tPadding;
        int childTop = tChild.getTop() + tRect.top - tChild.getScrollY();
        int parentCentre=getHeight()/2;
        // Target top for a centred child. With height 1000, padding 0, child height 200 and child
        // top 700, the target is 400 and dy is 300.
        int childCentre=parentTop+parentCentre-tChild.getHeight()/2;

        // There is no visibility check, so any focused child off the centre line is scrolled
        // towards it, except the positions excluded below.
        int dy = childTop - childCentre;
        if (dy != 0) {
            if (dy > 0){
                int position = getChildAdapterPosition(tChild);
                Trace.Info("position = " + position);
                if (position == 1||position == 3){ // 位置1和3不滚动
                    return scroll;
                }
            }
            else {
                int position = getChildAdapterPosition(tChild);
                Trace.Info("position = " + position);
                if (position == 3) { // 位置3多移动340
                    dy -= 340;
                }
                if (position == 1){ // 位置1不滚动
                    return scroll;
                }
            }
            smoothScrollBy(0, dy);
            scroll = true;
        }
        return scroll;
    }
    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Any exception from the superclass is printed and swallowed, so the call returns normally
        // with whatever state the superclass reached.
        try{
            super.setLayoutManager(layout);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setIsNeedIncrease(boolean need){
        mIsNeedIncrease = need;
    }
}
