/*
 * A SurfaceView that clips whatever its draw pass puts on the canvas to a rounded rectangle
 * covering its own bounds. The constructors only pass through, and the four-argument one requires
 * API 21.
 */
package com.selnolix.tvmall.view.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class BrowseSurfaceView extends SurfaceView {
    public BrowseSurfaceView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrowseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public BrowseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrowseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void draw(Canvas canvas) {
        // Clips to a rounded rectangle of radius 15 px, within any clip the parent already set,
        // before anything is drawn.
        Path path =  new Path();
        // The rectangle uses local coordinates from 0,0 to the current size, and the path is
        // rebuilt on each draw, so size changes take effect.
        RectF rect = new RectF(0,0,getWidth(),getHeight());
        path.addRoundRect(rect, 15, 15, Path.Direction.CCW);
        canvas.clipPath(path);
        super.draw(canvas);
    }
}
