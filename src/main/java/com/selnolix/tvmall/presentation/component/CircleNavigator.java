/*
 * Draws one circle per page in a centred row, filling the current page's circle and outlining the
 * rest. MagicIndicator forwards page callbacks here. onPageSelected stores the index and redraws,
 * while scroll callbacks are ignored, so the fill jumps from circle to circle instead of sliding.
 * With no count set nothing is drawn, and notifyDataSetChanged redraws after the count changes.
 */
package com.selnolix.tvmall.presentation.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per page, centred; the current page's dot is filled.
 */
public class CircleNavigator extends View implements IPagerNavigator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mCircleCount;
    private int mCircleColor;
    private int mCurrentIndex;

    public CircleNavigator(Context context) {
        super(context);
        // The radius is 4 dp converted to pixels by screen density; for example, density 2 gives 8
        // px.
        mRadius = context.getResources().getDisplayMetrics().density * 4;
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres are four radii apart. With radius 8 and three circles, the outer centres are 64
        // px apart, so on a 200 px wide view the first centre is at (200 - 64) / 2 = 68.
        float spacing = mRadius * 4;
        float startX = (getWidth() - spacing * (mCircleCount - 1)) / 2f;
        float y = getHeight() / 2f;
        mPaint.setColor(mCircleColor);
        // The stroke width is a third of the radius and shows only on the outlined circles.
        mPaint.setStrokeWidth(mRadius / 3);
        for (int i = 0; i < mCircleCount; i++) {
            // Only the circle at mCurrentIndex is filled; an index outside 0 to count - 1 leaves
            // every circle outlined.
            mPaint.setStyle(i == mCurrentIndex ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(startX + i * spacing, y, mRadius, mPaint);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        invalidate();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void onPageSelected(int index) {
        mCurrentIndex = index;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
