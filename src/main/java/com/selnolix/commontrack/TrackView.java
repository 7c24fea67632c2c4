/*
 * Moves and resizes a FrameLayout over whichever view currently has focus, painting a track
 * drawable through a child view that fills it. bindFocusView fills a spare TrackViewInfo for the
 * new target, records the start bounds through resetBounds, swaps it into mCurrentTrackInfo and
 * posts an invalidate. Each draw then calls calculateChange, which measures the target rectangle
 * in window coordinates and sets position and layout size, eased over mTrackDuration or applied at
 * once, and draw keeps requesting frames until the track is close enough. A layout listener on the
 * focus view calls refreshBounds, which restarts timing from the current bounds, but only while
 * mIsDrawing is false.
 */
package com.selnolix.commontrack;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

class TrackView extends FrameLayout {

    private static final float DEFAULT_COMPUTER_FIX_PX = 2f;
    /**
     * Once the track stops changing, draw reposts at most this many delayed invalidates; at 16 ms
     * each it keeps checking for about 64 ms before mIsDrawing goes false.
     */
    private static final int DEFAULT_REPOSITION_COUNT = 4;
    private static final int DEFAULT_INVALIDATE_DURATION = 16;

    private int mRePostInvalidateCount = 0;

    private TrackBaseActivity.TrackViewBuilder mBuilder = null;
    private TimeInterpolator mTimeInterpolator;
    /**
     * mCurrentTrackInfo is the live state read on every frame; mAimTrackInfo is the spare that
     * bindFocusView resets and fills, then the two are swapped through mTempTrackInfo, so the
     * previous current becomes the next spare.
     */
    private TrackViewInfo mCurrentTrackInfo, mAimTrackInfo, mTempTrackInfo;

    private boolean mIsDrawing = false;
    private long mTempTime;
    /**
     * mCurrentTime is the last frame's timestamp in milliseconds; mDeltaTime is the time
     * accumulated since resetBounds zeroed it.
     */
    private double mCurrentTime, mDeltaTime;
    private float mTempProportion;
    /**
     * Frames computed since the animation started; 0 marks the first frame after a reset.
     */
    private int mCalculateCount = 0;

    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // All four edges are compared so that a layout pass leaving the bounds unchanged does
            // not restart the animation.
            if (v == mCurrentTrackInfo.mFocusView && (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)) {
                refreshBounds();
            }
        }
    };

    private View mDrawableView;

    public TrackView(Context context, TrackBaseActivity.TrackViewBuilder builder) {
        super(context);
        mBuilder = builder;
        mDrawableView = new View(context);

        // The padding insets the drawable view, and bindFocusView adds the same padding twice to
        // mOmitSize so the target size grows to match.
        if (mBuilder.mTrackBackgroundEnable) {
            setPadding(mBuilder.mTrackBackgroundPadding, mBuilder.mTrackBackgroundPadding, mBuilder.mTrackBackgroundPadding, mBuilder.mTrackBackgroundPadding);
            // 此处必须设置背景颜色否则 padding 无法生效
            setBackgroundColor(0x01000000);
        }

        // A ViewGroup marked will-not-draw can have draw() bypassed, which would stop the frame
        // loop below.
        setWillNotDraw(false);
        addView(mDrawableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTimeInterpolator = new DecelerateInterpolator();
        mCurrentTrackInfo = new TrackViewInfo();
        mAimTrackInfo = new TrackViewInfo();

    }

    @Override
    public void draw(Canvas canvas) {
        mIsDrawing = true;
        // A change moves the view and updates its layout params, so a layout pass and another
        // frame are both needed.
        if (calculateChange()) {

            requestLayout();
            invalidate();
            // 无动画 或者 只计算一次 直接跳过
            if ((!mBuilder.mTrackAnimationEnable || mCurrentTrackInfo.mWithoutAnimation) && mCalculateCount == 0) {
                return;
            }
        } else if (mRePostInvalidateCount < DEFAULT_REPOSITION_COUNT) {
            mRePostInvalidateCount++;
            postInvalidateDelayed(DEFAULT_INVALIDATE_DURATION);
        } else {
            // Clearing this lets refreshBounds act on layout changes again.
            mIsDrawing = false;
        }

        super.draw(canvas);
    }


    public boolean isDrawing() {
        return mIsDrawing;
    }

    /**
     * Returns true only when it moved or resized this view in this call.
     */
    private boolean calculateChange() {
        boolean changed = false;

        if (mCurrentTrackInfo.mFocusView != null) {

            mCalculateCount++;
            // 动画刚开始时重置计算次数
            if (mDeltaTime == 0.0) {
                mCalculateCount = 0;
            }

            mTempTime = System.currentTimeMillis();
            mDeltaTime += mTempTime - mCurrentTime;
            mCurrentTime = mTempTime;

            // 获取起始位置
            // 刷新视图位置
            getLocationInWindow(mCurrentTrackInfo.mCurrentPosition);
            // 刷新视图大小
            mCurrentTrackInfo.mCurrentSize[0] = getWidth();
            mCurrentTrackInfo.mCurrentSize[1] = getHeight();

            // 获取结束位置 xy 为 Anchor 位置
            mCurrentTrackInfo.mFocusView.getLocationInWindow(mCurrentTrackInfo.mToPosition);
            // Both values at 1, which reset sets, means no tag override, so the focus view's live
            // scale is used.
            if (mCurrentTrackInfo.mStaticScale[0] == 1 && mCurrentTrackInfo.mStaticScale[1] == 1) {
                // 使用控件当前的 scaleX scaleY 计算大小
                mCurrentTrackInfo.mToSize[0] = (int) (mCurrentTrackInfo.mFocusView.getWidth() * mCurrentTrackInfo.mFocusView.getScaleX() + mCurrentTrackInfo.mOmitSize[0]);
                mCurrentTrackInfo.mToSize[1] = (int) (mCurrentTrackInfo.mFocusView.getHeight() * mCurrentTrackInfo.mFocusView.getScaleY() + mCurrentTrackInfo.mOmitSize[1]);
            } else {
                // 使用 tag 中设置的静态缩放值计算大小
                mCurrentTrackInfo.mToSize[0] = (int) (mCurrentTrackInfo.mFocusView.getWidth() * mCurrentTrackInfo.mStaticScale[0] + mCurrentTrackInfo.mOmitSize[0]);
                mCurrentTrackInfo.mToSize[1] = (int) (mCurrentTrackInfo.mFocusView.getHeight() * mCurrentTrackInfo.mStaticScale[1] + mCurrentTrackInfo.mOmitSize[1]);
            }

            // 为了让坐标显示在中间还要处理修改偏移量
            mCurrentTrackInfo.mToPosition[0] = (int) (mCurrentTrackInfo.mToPosition[0] + mCurrentTrackInfo.mFocusView.getWidth() * mCurrentTrackInfo.mFocusView.getScaleX() / 2 - mCurrentTrackInfo.mToSize[0] / 2);
            mCurrentTrackInfo.mToPosition[1] = (int) (mCurrentTrackInfo.mToPosition[1] + mCurrentTrackInfo.mFocusView.getHeight() * mCurrentTrackInfo.mFocusView.getScaleY() / 2 - mCurrentTrackInfo.mToSize[1] / 2);

            if (TrackUtils.isApproximate(mCurrentTrackInfo.mCurrentPosition[0], mCurrentTrackInfo.mToPosition[0])
                    && TrackUtils.isApproximate(mCurrentTrackInfo.mCurrentPosition[1], mCurrentTrackInfo.mToPosition[1])
                    && TrackUtils.isApproximate(mCurrentTrackInfo.mCurrentSize[0], mCurrentTrackInfo.mToSize[0])
                    && TrackUtils.isApproximate(mCurrentTrackInfo.mCurrentSize[1], mCurrentTrackInfo.mToSize[1])) {

                // Once the target is reached, From is set to it, so any later interpolation that
                // runs without a resetBounds starts from this target.
                mCurrentTrackInfo.mFromPosition[0] = mCurrentTrackInfo.mToPosition[0];
                mCurrentTrackInfo.mFromPosition[1] = mCurrentTrackInfo.mToPosition[1];
                mCurrentTrackInfo.mFromSize[0] = mCurrentTrackInfo.mToSize[0];
                mCurrentTrackInfo.mFromSize[1] = mCurrentTrackInfo.mToSize[1];

            } else {
                // Any difference refills the retry budget, so the settle tail starts over after
                // the movement.
                mRePostInvalidateCount = 0;
                // 计算插值
                if (mBuilder.mTrackAnimationEnable && !mCurrentTrackInfo.mWithoutAnimation) {

                    // 此处只计算 0-1 的值
                    mTempProportion = mTimeInterpolator.getInterpolation(TrackUtils.clamp((float) (mDeltaTime / mBuilder.mTrackDuration), 0, 1));

                    // 计算 X Y 平移
                    setX(TrackUtils.getFixValue(mCurrentTrackInfo.mFromPosition[0], mCurrentTrackInfo.mToPosition[0], mTempProportion, DEFAULT_COMPUTER_FIX_PX));
                    setY(TrackUtils.getFixValue(mCurrentTrackInfo.mFromPosition[1], mCurrentTrackInfo.mToPosition[1], mTempProportion, DEFAULT_COMPUTER_FIX_PX));

                    // Width and height go through layout params, which take effect with the
                    // requestLayout issued in draw.
                    getLayoutParams().width = (int) (TrackUtils.getFixValue(mCurrentTrackInfo.mFromSize[0], mCurrentTrackInfo.mToSize[0], mTempProportion, DEFAULT_COMPUTER_FIX_PX));
                    getLayoutParams().height = (int) (TrackUtils.getFixValue(mCurrentTrackInfo.mFromSize[1], mCurrentTrackInfo.mToSize[1], mTempProportion, DEFAULT_COMPUTER_FIX_PX));

                } else {
                    // Without animation the view jumps straight to the target.
                    setX(mCurrentTrackInfo.mToPosition[0]);
                    setY(mCurrentTrackInfo.mToPosition[1]);

                    getLayoutParams().width = mCurrentTrackInfo.mToSize[0];
                    getLayoutParams().height = mCurrentTrackInfo.mToSize[1];
                }
                changed = true;
            }
        }

        return changed;

    }

    /**
     * A null view is ignored, and rebinding the same view only matters when withoutAnimation is
     * true.
     */
    public void bindFocusView(View view, boolean withoutAnimation) {
        if (view != null) {

            // The listener is moved off the old focus view so its layout changes stop refreshing
            // the track.
            if (mCurrentTrackInfo.mFocusView != null && mCurrentTrackInfo.mFocusView != view) {
                mCurrentTrackInfo.mFocusView.removeOnLayoutChangeListener(mLayoutChangeListener);
            }

            // 切换焦点控件 相同控件不切换
            if (mCurrentTrackInfo.mFocusView != view) {

                mAimTrackInfo.reset();
                // 保存目标焦点控件
                mAimTrackInfo.mFocusView = view;
                mAimTrackInfo.mFocusView.addOnLayoutChangeListener(mLayoutChangeListener);
                mAimTrackInfo.mWithoutAnimation = withoutAnimation;

                try {
                    // A tag that is not a String makes the cast throw; the type stays null and the
                    // default type name is used.
                    mAimTrackInfo.mTrackType = (String) mAimTrackInfo.mFocusView.getTag(mBuilder.mTrackTypeId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(mAimTrackInfo.mTrackType)) {
                    mAimTrackInfo.mTrackType = mBuilder.mTrackDefaultTypeName;
                }

                // A matching type reuses the drawable, the non-scaling region and the omit size
                // without cache lookups.
                if (mAimTrackInfo.mTrackType.equals(mCurrentTrackInfo.mTrackType)) {
                    mAimTrackInfo.mTrackDrawable = mCurrentTrackInfo.mTrackDrawable;
                    mAimTrackInfo.mNotScaleRegion = mCurrentTrackInfo.mNotScaleRegion;
                    mAimTrackInfo.mOmitSize[0] = mCurrentTrackInfo.mOmitSize[0];
                    mAimTrackInfo.mOmitSize[1] = mCurrentTrackInfo.mOmitSize[1];
                } else {
                    mAimTrackInfo.mTrackDrawable = mBuilder.mTrackDrawableCache.getTrackDrawable(mAimTrackInfo.mTrackType);
                    mAimTrackInfo.mNotScaleRegion = mBuilder.mTrackDrawableCache.getTrackDrawableNotScaleRegion(mAimTrackInfo.mTrackType);
                    // An unknown type falls back to the default type's drawable and region.
                    if (mAimTrackInfo.mTrackDrawable == null) {
                        mAimTrackInfo.mTrackDrawable = mBuilder.mTrackDrawableCache.getTrackDrawable(mBuilder.mTrackDefaultTypeName);
                        mAimTrackInfo.mNotScaleRegion = mBuilder.mTrackDrawableCache.getTrackDrawableNotScaleRegion(mBuilder.mTrackDefaultTypeName);
                    }

                    if (mAimTrackInfo.mNotScaleRegion != null) {
                        // Example: region left 10 and right 10 give 20; a track padding of 4 adds
                        // 8 for 28; a background padding of 6 adds 12 for 40.
                        mAimTrackInfo.mOmitSize[0] = mAimTrackInfo.mNotScaleRegion.left + mAimTrackInfo.mNotScaleRegion.right;
                        mAimTrackInfo.mOmitSize[1] = mAimTrackInfo.mNotScaleRegion.top + mAimTrackInfo.mNotScaleRegion.bottom;
                    }

                    mAimTrackInfo.mOmitSize[0] = mAimTrackInfo.mOmitSize[0] + mBuilder.mTrackPadding*2;
                    mAimTrackInfo.mOmitSize[1] = mAimTrackInfo.mOmitSize[1] + mBuilder.mTrackPadding*2;

                    if (mBuilder.mTrackBackgroundEnable) {
                        mAimTrackInfo.mOmitSize[0] = mAimTrackInfo.mOmitSize[0] + mBuilder.mTrackBackgroundPadding*2;
                        mAimTrackInfo.mOmitSize[1] = mAimTrackInfo.mOmitSize[1] + mBuilder.mTrackBackgroundPadding*2;
                    }
                }
                // Integer.MIN_VALUE marks an unset id; a missing tag fails on unboxing and a
                // non-Float tag fails on the cast, and both fall back to 1.
                if (mBuilder.mTrackScaleXId != Integer.MIN_VALUE) {
                    try {
                        Float XObject = (Float) mAimTrackInfo.mFocusView.getTag(mBuilder.mTrackScaleXId);
                        mAimTrackInfo.mStaticScale[0] = XObject;
                    } catch (Throwable e) {
                        e.toString();
                        mAimTrackInfo.mStaticScale[0] = 1;
                    }
                }
                if (mBuilder.mTrackScaleYId != Integer.MIN_VALUE) {
                    try {
                        Float YObject = (Float) mAimTrackInfo.mFocusView.getTag(mBuilder.mTrackScaleYId);
                        mAimTrackInfo.mStaticScale[1] = YObject;
                    } catch (Throwable e) {
                        e.toString();
                        mAimTrackInfo.mStaticScale[1] = 1;
                    }
                }

                // The start bounds are this view's current place, and the timer restarts from now.
                resetBounds(mAimTrackInfo);

                mTempTrackInfo = mAimTrackInfo;
                mAimTrackInfo = mCurrentTrackInfo;
                mCurrentTrackInfo = mTempTrackInfo;

                // The drawable changes at once, while position and size follow over the next
                // frames.
                mDrawableView.setBackground(mCurrentTrackInfo.mTrackDrawable);

                postInvalidate();

            } else if (withoutAnimation) {
                // The flag stays set on this info until a different focus view is bound.
                mCurrentTrackInfo.mWithoutAnimation = true;
                postInvalidate();
            }
        }
    }

    /**
     * While a draw loop is running, calls are ignored, because calculateChange already re-reads
     * the target on every frame.
     */
    public void refreshBounds() {
        if (!mIsDrawing) {
            resetBounds(mCurrentTrackInfo);
            postInvalidate();
        }
    }

    /**
     * Captures the start bounds from this view's current window position and size, and zeroes the
     * clock and retry budget.
     */
    private void resetBounds(TrackViewInfo trackInfo) {

        getLocationInWindow(trackInfo.mFromPosition);

        trackInfo.mFromSize[0] = getWidth();
        trackInfo.mFromSize[1] = getHeight();

        mCurrentTime = System.currentTimeMillis();
        mDeltaTime = 0;
        mRePostInvalidateCount = 0;

    }

    public void hideTrackView(boolean isHide) {
        if (isHide) {
            setVisibility(View.GONE);
            mIsDrawing = false;
        } else {
            // Showing applies the target directly before becoming visible, and the flag stays set
            // on the current info afterwards.
            mCurrentTrackInfo.mWithoutAnimation = true;
            calculateChange();
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Per-target state, held as two instances that bindFocusView alternates between.
     */
    class TrackViewInfo {

        View mFocusView;

        boolean mWithoutAnimation;

        String mTrackType;

        Drawable mTrackDrawable;

        Rect mNotScaleRegion;

        int mTrackPadding;

        /**
         * A fixed per-axis scale read from the focus view's tags; 1 on both axes means the live
         * scale is used.
         */
        float[] mStaticScale = new float[2];

        /**
         * Pixels added to the scaled size: the drawable's non-scaling region plus the track
         * padding and background padding on both sides.
         */
        int[] mOmitSize = new int[2];

        /**
         * Start of the interpolation, set by resetBounds and by arrival in calculateChange.
         */
        int[] mFromPosition = new int[2];

        int[] mFromSize = new int[2];


        /**
         * Target rectangle, recomputed on every frame from the focus view.
         */
        int[] mToPosition = new int[2];

        int[] mToSize = new int[2];


        /**
         * Where this view actually is, read on each frame for the arrival test.
         */
        int[] mCurrentPosition = new int[2];

        int[] mCurrentSize = new int[2];


        /**
         * Called on the spare info before bindFocusView fills it; both scales return to 1, meaning
         * no override.
         */
        void reset() {
            mFocusView = null;
            mWithoutAnimation = false;
            mTrackType = null;
            mTrackDrawable = null;
            mNotScaleRegion = null;
            mStaticScale[0] = 1;
            mStaticScale[1] = 1;
            mTrackPadding =0;
            mOmitSize[0] = 0;
            mOmitSize[1] = 0;
            mFromPosition[0] = 0;
            mFromPosition[1] = 0;
            mFromSize[0] = 0;
            mFromSize[1] = 0;
            mToPosition[0] = 0;
            mToPosition[1] = 0;
            mToSize[0] = 0;
            mToSize[1] = 0;
            mCurrentPosition[0] = 0;
            mCurrentPosition[1] = 0;
            mCurrentSize[0] = 0;
            mCurrentSize[1] = 0;
        }

    }

}
