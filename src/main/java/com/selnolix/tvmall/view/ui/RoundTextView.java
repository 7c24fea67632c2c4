/*
 * Draws a filled rounded rectangle behind a TextView's text, then lets TextView draw the text on
 * top. The fill color and corner radius are plain fields that onDraw reads on every pass. The
 * three constructors that take attributes set them to a transparent color and a 10 radius;
 * setRoundedColorAndSize replaces them.
 */
package com.selnolix.tvmall.view.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selnolix.tvmall.R;

/**
 * 类名称：RoundTextView <br>
 * 类描述：圆角文本按钮 <br>
 */
public class RoundTextView extends TextView {

    private int mBgColor = 0;
    private float mCornerSize = 0;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This constructor skips init, so both fields stay 0 and the fill has a color value of 0 and
     * square corners until setRoundedColorAndSize is called.
     */
    public RoundTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background must be painted before super.onDraw; in the other order the rectangle
        // would cover the text.
        setBackgroundRounded(canvas, getMeasuredWidth(), getMeasuredHeight(), this);
        super.onDraw(canvas);
    }

    private void init() {
        mBgColor = getResources().getColor(R.color.transparent);
        mCornerSize = 10f;
    }

    /**
     * Set the view's backgrond rounded and colors.
     *
     * @param c Canvas
     * @param w view's width
     * @param h view's height
     * @param v View
     */
    private void setBackgroundRounded(Canvas c, int w, int h, View v) {
        // Skips drawing before layout, while the measured size is still 0, since an empty
        // rectangle gives nothing to draw.
        if (w > 0 && h > 0) {
            // 获得需要画图的区域
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(mBgColor);
            RectF rec = new RectF(0, 0, w, h);
            c.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
        }
    }

    /**
     * Both values are read only in onDraw, so a change shows on the view's next redraw.
     */
    public void setRoundedColorAndSize(int color, float size){
        this.mBgColor = color ;
        this.mCornerSize = size ;
    }
}
