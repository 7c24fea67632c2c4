/*
 * Draws a focus frame that follows a chosen view, sized to the view plus a border on every side.
 * focusAnimator moves and resizes the frame over mDuration milliseconds, animating position
 * together with layout width and height, while focus jumps straight to the same frame. Both
 * compute the target from the view's on-screen location and make the frame visible if it was gone.
 * hide sets it to GONE until one of them is called again. Border size and duration must be set
 * before a move for that move to use them.
 */
package com.selnolix.tvmall.view.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class FocusView extends View{
	private static final String TAG = "FocusView";

    /**
     * Lower bound for mDuration; setDuration accepts only values above it.
     */
    private static int SHORTEST_DURATION = 300;
	
	/**
	 * Pixels added on each side of the target, so the frame is twice this wider and twice this
	 * taller than the view.
	 */
	private int mBorderSize = 0;
	private int mDuration = SHORTEST_DURATION;
	
    private AnimatorSet mAnimatorSet;
	
	private int  mFocusWidth ;
	private int  mFocusHeight;
	private float mX;
	private float mY;
	
	public FocusView(Context context) {
		super(context);
	}

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setBorderSize(int value)
	{
		if(value >= 0)
		{
			mBorderSize = value;
		}
	}
	
	/**
	 * Values of 300 or less are ignored and the previous duration stays; for example,
	 * setDuration(250) changes nothing.
	 */
	public void setDuration(int value)
	{
		if(value > SHORTEST_DURATION)
		{
			mDuration = value;
		}
	}
	
	public void setBorderImage(int resourceID)
	{
		setBackgroundResource(resourceID);
	}
	
	public void focusAnimator(View view)
	{
		// Start values come from this frame's current screen position and size, so a move begins
		// where the frame stands.
		int[] location = new int[2];
		getLocationOnScreen(location);
		int oldWidth  = getWidth();
		int oldHeight = getHeight();
		final float oldX = location[0];
		final float oldY = location[1];
		
		location = new int[2];
		view.getLocationOnScreen(location);
		final int width  = view.getWidth() + mBorderSize*2;
		final int height = view.getHeight() + mBorderSize*2;
		// Example: a target at screen (100, 50) sized 200x120 with a 10 px border gives a frame at
		// (90, 40) sized 220x140.
		final float x = location[0] - mBorderSize;
		final float y = location[1] - mBorderSize;
		
		mFocusWidth = width;
		mFocusHeight = height ;
		mX = x ;
		mY = y ;
		
		if(getVisibility() == View.GONE)
		{
			setVisibility(View.VISIBLE);
		}
		
		// A move still running is cancelled, so only one set writes the frame.
		if(mAnimatorSet != null)
		{
			mAnimatorSet.cancel();
		}
		mAnimatorSet = new AnimatorSet();  
		
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "x", new float[]{oldX,x});  
		animatorX.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "y", new float[]{oldY, y});
		// The update listeners copy each animated float, truncated to int, into the layout params,
		// which is how width and height change on screen; this needs the view to already have
		// layout params.
		ValueAnimator  animatorW = ObjectAnimator.ofFloat(this, "width", new float[]{oldWidth, width});
		animatorW.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float current = (Float)animation.getAnimatedValue();
			    int iWidth = (int) current;
			    ViewGroup.LayoutParams layoutParams = getLayoutParams();
			    layoutParams.width = iWidth;
			    setLayoutParams(layoutParams);
			}
		});
		ValueAnimator  animatorH = ObjectAnimator.ofFloat(this, "height", new float[]{oldHeight, height});
		animatorH.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float now = (Float)animation.getAnimatedValue();
				int iHeight = (int) now;
			    ViewGroup.LayoutParams layoutParams = getLayoutParams();
			    layoutParams.height = iHeight;
			    setLayoutParams(layoutParams);
			}
		});
		
		mAnimatorSet.playTogether(animatorX,animatorY,animatorW,animatorH );  
		mAnimatorSet.setDuration(mDuration);  
		mAnimatorSet.start();
	}
	
	public void focus(View view)
	{
		Log.d(TAG, "focus");
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		final int width  = view.getWidth() + mBorderSize*2;
		final int height = view.getHeight() + mBorderSize*2;
		final float x = location[0] - mBorderSize;
		final float y = location[1] - mBorderSize;
		mX = x;
		mY = y;
		// Uses the same geometry as focusAnimator, applied at once with no animation.
		setX(mX);
		setY(mY);
		mFocusWidth = width;
		mFocusHeight = height ;
			
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
	    layoutParams.width = mFocusWidth;
	    layoutParams.height = mFocusHeight;
	    setLayoutParams(layoutParams);
		if(getVisibility() == View.GONE)
		{
			setVisibility(View.VISIBLE);
		}
	}

	public void hide()
	{
		Log.d(TAG, "hide");
		setVisibility(View.GONE);
	}
}
