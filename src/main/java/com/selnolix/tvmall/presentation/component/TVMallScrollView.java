/*
 * Extends ScrollView so that focus-driven scrolling leaves a configurable gap between the revealed
 * child rect and the screen edge, and so that crossing a fixed threshold near the top is reported.
 * onScrollChanged compares getScrollY with the threshold and keeps the last reported state in
 * mCurrentState. It posts only changes of that state through ScrollHandler, which hands the action
 * code to OnScrollActionListener on the handler's looper. onDetachedFromWindow drops pending
 * messages and the handler, and a later scroll creates a new handler.
 */
package com.selnolix.tvmall.presentation.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

import iapp.eric.utils.base.Trace;

public class TVMallScrollView extends ScrollView {

    private static final int DEFAULT_EDGE_OFFSET = 20; //默认边缘偏移量

    /***
     * 滚动到顶部
     */
    public static final int ACTION_SCROLL_TOP = 11;
    /***
     * 未处于顶部
     */
    public static final int ACTION_SCROLL_NOT_TOP = 22;

    /**
     * Pixels kept between the revealed rect and the screen top or bottom; a value given to
     * setEdgeOffset is used on the next scroll computation.
     */
    private int mEdgeOffset = DEFAULT_EDGE_OFFSET;//偏移量
    /**
     * Starts at -11, which equals neither action code, so the first onScrollChanged always reports
     * one of them.
     */
    private int mCurrentState = -ACTION_SCROLL_TOP;

    private ScrollHandler handler = new ScrollHandler();//滚动处理handler

    private OnScrollActionListener onScrollActionListener;


    public TVMallScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Clears the will-not-draw flag so that the view's own draw pass runs.
        setWillNotDraw(false);
    }


    public void setEdgeOffset(int tOffSet) {
        this.mEdgeOffset = tOffSet;
    }


    public TVMallScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVMallScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 计算让子View区域显示在屏幕内所需的滚动距离，
     * 并在滚动时保留mEdgeOffset的边缘偏移量
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;        //当没有子View的时候
        int height = getHeight();
        int screenTop = getScrollY();
        int screenBottom = screenTop + height;
        int fadingEdge = getVerticalFadingEdgeLength();
        // leave room for top fading edge as long as rect isn't at very top
        if (rect.top > 0)
            screenTop += fadingEdge;
        // leave room for bottom fading edge as long as rect isn't at very bottom
        if (rect.bottom < getChildAt(0).getHeight())
            screenBottom -= fadingEdge;
        // Stays 0 when the rect already fits, or when it overhangs both edges, because neither
        // branch matches then.
        int scrollYDelta = 0;
        // Downward example with height 1000, scrollY 0, no fading edge, offset 20, rect 900..1100
        // and child bottom 1500: delta = 900 - 0 - 20 = 880, which is clamped to 1500 - 1000 =
        // 500.
        if (rect.bottom > screenBottom && rect.top > screenTop) {
            // 判断区域覆盖了当前屏幕底部：向下移动，并保留偏移量
            scrollYDelta += (rect.top - screenTop - mEdgeOffset);
            // 不超过子View的底部
            scrollYDelta = Math.min(scrollYDelta, getChildAt(0).getBottom()-screenBottom);
        } else if (rect.top < screenTop && rect.bottom < screenBottom) {
            // 判断区域覆盖了当前屏幕的顶部:这时向顶部移动
            scrollYDelta -= (screenBottom - rect.bottom - mEdgeOffset);
            // 不超过顶部
            scrollYDelta = Math.max(scrollYDelta, -getScrollY());
        }
        // Upward example with scrollY 500, height 1000, rect 300..700 and offset 20: delta =
        // -(1500 - 700 - 20) = -780, which is clamped to -500 so scrollY never goes below 0.
        return scrollYDelta;
    }


    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // -4132 is a sentinel meaning "no state change"; only a changed state posts a message.
        int index = -4132;
        // Positions 0..18 count as top and anything above counts as not top. For example,
        // scrolling from 0 to 30 posts ACTION_SCROLL_NOT_TOP once, and further scrolling posts
        // nothing until the position returns to 18 or less.
        int scrollY = getScrollY();
        //滚动到最顶端
        if (scrollY <= 18 && mCurrentState != ACTION_SCROLL_TOP) {
            index = ACTION_SCROLL_TOP;
            mCurrentState = ACTION_SCROLL_TOP;
        }
        //非滚动到最顶端
        else if (scrollY > 18 && mCurrentState != ACTION_SCROLL_NOT_TOP) {
            index = ACTION_SCROLL_NOT_TOP;
            mCurrentState = ACTION_SCROLL_NOT_TOP;
        }

        if (index != -4132) {
            // The handler is nulled on detach, so a scroll after reattaching recreates it.
            if (handler == null) {
                handler = new ScrollHandler();
            }
            handler.sendEmptyMessage(index); //发送handler 消息滚动
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            Trace.Info("ScrollView onDetachedFromWindow() ");
            // Removes all queued action messages so the listener is not called after detach; any
            // exception, such as a null handler on a second detach, is ignored.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {
            // ignore
        }
        super.onDetachedFromWindow();
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates it. The listener is therefore called after onScrollChanged returns, with msg.what as
     * the action code.
     */
    private class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no listener set, the action is dropped.
            if (onScrollActionListener != null) {
                onScrollActionListener.onScroll(msg.what); // 回调接口函数
            }
        }
    }

    public void setOnScrollActionListener(OnScrollActionListener listener) {
        this.onScrollActionListener = listener;
    }

    public interface OnScrollActionListener {
        void onScroll(int action);
    }
}
