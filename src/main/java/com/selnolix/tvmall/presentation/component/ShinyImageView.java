/*
 * An ImageView that sweeps a translucent white diagonal band across itself while it is focused,
 * selected or its drawable state shows focus. The band moves by shifting a gradient shader, with a
 * redraw every millisecond. onSizeChanged builds the paint, gradient and matrix once, at the first
 * non-zero width; onDraw paints the whole canvas with the shader and steps the band. Focus,
 * selection and drawable-state changes post the redraws that start or reset the sweep.
 */
package com.selnolix.tvmall.presentation.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ShinyImageView extends ImageView {

    private int mViewWidth;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private Matrix mGradientMatrix;
    private int mTranslate;
    private int mViewHeight;

    public ShinyImageView(Context context) {
        super(context,null);
        initView();
    }

    public ShinyImageView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        initView();
    }

    public ShinyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }



    private void initView() {

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each focus change restarts the band at -13/15 of the width, for example -260 for
                // a 300 px view, before redrawing.
                mTranslate=-mViewWidth*13/15;
                ShinyImageView.this.postInvalidateDelayed(1L);
            }
        });
        // Drawable state is copied from the parent, so drawableStateChanged sees the parent's
        // focus.
        setDuplicateParentStateEnabled(true);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs once: later size changes keep the first width and gradient, while a zero width
        // leaves the paint null and is retried on the next call.
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            mViewHeight = getMeasuredHeight();
            if (mViewWidth > 0) {
                mPaint = new Paint();
                mLinearGradient = new LinearGradient(0, 0, -mViewWidth/5, -40,
                        new int[]{0x00ffffff,0x40ffffff,0x40ffffff, 0x00ffffff},
                        new float[]{0, 0.3f ,0.7f,1}
                        , Shader.TileMode.CLAMP);
                mPaint.setShader(mLinearGradient);
                mGradientMatrix = new Matrix();
            }
        }
    }

    boolean isParentFocus=false;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint exists only from the first non-zero size.
        if (mPaint != null) {
            canvas.drawPaint(mPaint);
        }
        if (mGradientMatrix != null&& (isFocused()||isSelected()||isParentFocus)) {
            // Steps by width/13 per frame, for example 23 px for 300 px. Past 2.5 × width (750
            // px), the offset resets to -8/15 of the width without requesting another frame, so
            // the next redraw continues the sweep from there.
            mTranslate +=  mViewWidth / 13;
            if (mTranslate > 2 * mViewWidth+ mViewWidth/2) {
                mTranslate = -mViewWidth * 8 / 15;
            }else {
                mGradientMatrix.setTranslate(mTranslate, 0);
                mLinearGradient.setLocalMatrix(mGradientMatrix);
                postInvalidateDelayed(1L);
            }
        }else if (mGradientMatrix != null){
            mTranslate=-mViewWidth*13/15;
            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        postInvalidateDelayed(1L);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws only when the focus flag flips, which starts or resets the sweep.
        boolean tempIsParentFocus=isParentFocus;
        int[] states=getDrawableState();
        isParentFocus=false;
        for ( int s:states){
            if (s== android.R.attr.state_focused){
                isParentFocus=true;
            }
        }
        if (tempIsParentFocus!=isParentFocus){
            postInvalidateDelayed(1L);
        }
    }
}
