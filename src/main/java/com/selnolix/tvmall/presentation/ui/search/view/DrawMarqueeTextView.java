/*
 * Draws one line of text itself instead of through TextView: it is drawn still (cut short with a
 * fade at the right edge, or centred) or as a scrolling marquee when it is wider than the padded
 * width. A Handler on the main looper drives the scrolling. Each message 0 moves the shared offset
 * mfCoordinateX left by miRefreshStep and invalidates, and onDraw reads that offset to choose
 * still or scrolling drawing. Selection and focus changes call setIfRequireSelected, which
 * restarts the timer, and onDraw calls start() after a stop. A repeat limit ends scrolling after
 * miCount laps, and detaching cancels pending messages.
 */
package com.selnolix.tvmall.presentation.ui.search.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.Utils;

public class DrawMarqueeTextView extends TextView {

    /**
     * Horizontal x where the text is drawn; the handler, start(), setIfRequireSelected and the
     * draw methods write it, and onDraw reads it.
     */
    private float mfCoordinateX;

    private int textColor = Color.WHITE;
    /**
     * Paint colour when the view is neither selected nor focused and mbRequireSelected is true;
     * setTextColor changes only textColor.
     */
    private int selTextColor = Color.WHITE;

    /**
     * Multiplied by 6 and passed through Utils.dip2px to get the resting offset used while the
     * marquee is stopped or unselected.
     */
    public int cal_in = 0;
    public int w_textByText = 0; // 两次文本之间间隔
    /**
     * With a usable width of 300 px and the default 3, drawFullText leaves a 100 px gap between
     * copies.
     */
    public int w_rate = 3; // 可用宽度与两次文本间隔的比例

    private LinearGradient linearGradient;// 渐变填充

    boolean isParentFocus = false;

    private String msText = "";
    private float mTextWidth;
    private int miRepeatTimes = -1;// -1 表示无限重复
    /**
     * Laps completed, compared with miRepeatTimes; reset when the view is unselected, or when the
     * text changes while selection is not required.
     */
    private int miCount = 0;
    /**
     * True while no scrolling runs; onDraw calls start() when it sees true and the text needs
     * scrolling.
     */
    public boolean mbStopMarquee;

    /**
     * When true the marquee scrolls only while selected; setSelected and focus changes flip it
     * through setIfRequireSelected.
     */
    private boolean mbRequireSelected = true;

    private int miRefreshStep = 1;// 刷新步长 每次刷新均向左移动的像素值
    private int miRefreshTime = 1;// 每次间隔时间
    private int miDelayTime = 1000;// 等待loop启动时间
    private float mDensity = 1.0f;

    private final String ellipsisString = "...";

    /**
     * When false, drawBreakText centres text narrower than the view instead of drawing it from the
     * current x.
     */
    private boolean isLeft;

    public DrawMarqueeTextView(Context context) {
        super(context, null);
        isLeft = true;
        // Captures the inherited size in pixels, since setTextSize is overridden and never reaches
        // the superclass.
        mTextSize = this.getTextSize();
    }

    public DrawMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isLeft = true;
        mTextSize = this.getTextSize();
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Clears TextView's own text so super.onDraw paints no second copy, and measures the width so
     * onDraw can choose still or scrolling drawing. When selection is not required, a running
     * timer is cancelled and mbStopMarquee is set, so the next onDraw calls start().
     */
    public void setText(String text) {
        super.setText(null);
        if (text != null) {
            msText = text;
        } else {
            msText = "";
        }
        getPaint().setTextSize(mTextSize);
        mTextWidth = getPaint().measureText(msText);
        if (!mbRequireSelected) {
            if (mHandler.hasMessages(0)) {
                mHandler.removeMessages(0);
            }
            miCount = 0;
            mbStopMarquee = true;
        }

        invalidate();
    }

    @Override
    public String getText() {
        return msText;
    }

    public DrawMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isLeft = true;

        mTextSize = this.getTextSize();
        // A missing dt_text attribute gives null, which setText turns into an empty string.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{R.attr.dt_text});
        setText(ta.getString(0));
        changeIfKeepLeft(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping and dropping pending messages keeps the main-looper handler from invalidating a
        // detached view.
        mbStopMarquee = true;
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clipping to the padded area hides text scrolled past either padding.
        canvas.clipRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());


        // Order of checks: text that fits is drawn still at x 0; a reached repeat limit is drawn
        // still at the resting offset; a stopped marquee is restarted; otherwise the current
        // scroll position is drawn.
        if (mbRequireSelected) {
            if (isSelected()) {
                if (mTextWidth <= getRealUsableWidth()) {
                    mfCoordinateX = 0;
                    drawBreakText(canvas);
                    mbStopMarquee = true;
                } else if ((-1 != miRepeatTimes) && miCount == miRepeatTimes) {
                    // 如果现在设置了只滚几次
                    mfCoordinateX = Utils.dip2px(getContext(), (cal_in * 6));

                    drawBreakText(canvas);
                    mbStopMarquee = true;

                } else if (mbStopMarquee) {
                    // start() draws nothing itself; it resets x and invalidates, so the text
                    // appears on the next pass.
                    start();
                } else {
                    drawFullText(canvas);
                }
            } else {
                // 未选中 复原至最初状态
                miCount = 0;
                // An unselected view resets its lap count and parks the text at the resting
                // offset.
                mbStopMarquee = true;
                mfCoordinateX = Utils.dip2px(getContext(), (cal_in * 6));

                drawBreakText(canvas);
            }
        } else {
            // Same order of checks without the selection test; it is used once selection or focus
            // has turned the selection requirement off.
            if (mTextWidth <= getRealUsableWidth()) {
                mfCoordinateX = 0;
                drawBreakText(canvas);
                mbStopMarquee = true;
            } else if ((-1 != miRepeatTimes) && miCount == miRepeatTimes) {
                // 如果现在设置了只滚几次
                mfCoordinateX = Utils.dip2px(getContext(), (cal_in * 6));

                drawBreakText(canvas);
                mbStopMarquee = true;

            } else {

                if (mbStopMarquee) {
                    start();
                } else {
                    drawFullText(canvas);
                }
            }
        }
    }

    /**
     * Draws two copies so the text wraps. With width 400, no padding, text 600 and w_rate 3, the
     * gap is 133 and the trailing copy sits at x - 733. Once x falls to -333, the leading copy
     * keeps -333 as startX and x jumps to 400; later ticks keep decreasing from there.
     */
    private void drawFullText(Canvas canvas) {
        if (msText == null || msText.isEmpty()) {
            return;
        }

        Paint paint = getPaint();
        if (this.mTextSize > 0)
            paint.setTextSize(this.mTextSize);
        // Selected, focused or ungated views use textColor; all others use selTextColor.
        if (isSelected() || isFocused() || !mbRequireSelected) {
            paint.setColor(textColor);
        } else {
            paint.setColor(selTextColor);
        }
        if (mTextWidth == 0) {
            mTextWidth = paint.measureText(msText); // 字符串长度
        }

        this.w_textByText = this.getRealUsableWidth() / w_rate;
        float startX = mfCoordinateX - mTextWidth - w_textByText;

        // 第一段完全进入后，第二段从右侧重新进入
        if (mfCoordinateX <= -mTextWidth - w_textByText + getWidth()) {

            startX = mfCoordinateX;

            mfCoordinateX = getWidth();
        }

        // The baseline sits half the text size below the vertical centre.
        canvas.drawText(msText, mfCoordinateX, mTextSize / 2 + getHeight() / 2, paint);
        canvas.drawText(msText, startX, mTextSize / 2 + getHeight() / 2, paint);
    }

    /**
     * Draws the text still, from mfCoordinateX, in one of three layouts chosen by how many
     * characters fit.
     */
    private void drawBreakText(Canvas canvas) {
        Region availStop = new Region(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());
        if (msText == null || msText.isEmpty()) {
            return;
        }

        if (mTextWidth == 0) {

            mTextWidth = getPaint().measureText(msText);
        }

        char[] stringsToDraw = msText.toCharArray();
        // Room runs from the current x to the right edge, so a larger offset fits fewer
        // characters.
        float maxWidth = getWidth() - mfCoordinateX;
        // breakText returns the count of leading characters that fit in maxWidth.
        int indexToDraw = getPaint().breakText(stringsToDraw, 0, stringsToDraw.length, maxWidth, null);

        Paint paint = getPaint();
        if (isSelected() || isFocused() || !mbRequireSelected) {
            paint.setColor(textColor);
        } else {
            paint.setColor(selTextColor);
        }
        if (mTextSize > 0)
            paint.setTextSize(mTextSize);

        // Every branch below draws into this layer, and restoreToCount composites it back at the
        // end.
        int layerSave = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        if (indexToDraw < stringsToDraw.length) { // Breaks also.
            StringBuilder strBreak = new StringBuilder();
            for (int i = 0; i < indexToDraw; i++) {
                strBreak.append(msText.charAt(i));
            }
            float len = paint.measureText(strBreak.toString());

            // The text colour until 20 px before the right edge, then fading to fully transparent.
            paint.setShader(new LinearGradient(getWidth() - 20, 0, getWidth(), 0, textColor, textColor & 0x00FFFFFF, Shader.TileMode.CLAMP));
            // The cut-off prefix is centred by its own width and then shifted by x.
            canvas.drawText(strBreak.toString(), (getWidth() - len) / 2 + mfCoordinateX, mTextSize / 2 + getHeight() / 2, paint);
        } else if (mTextWidth < getWidth() && !isLeft) {
            paint.setShader(null);
            canvas.drawText(msText, (getWidth() - mTextWidth) / 2 + mfCoordinateX, mTextSize / 2 + getHeight() / 2, paint);
        } else {
            // Otherwise it is drawn from x with the linearGradient field as shader; a null field
            // clears the fade left by an earlier cut-off draw.
            paint.setShader(linearGradient);

            canvas.drawText(msText, mfCoordinateX, mTextSize / 2 + getHeight() / 2, paint);
        }
        canvas.restoreToCount(layerSave);
    }

    /**
     * Resets x to the left padding and cancels pending ticks before scheduling the first tick
     * after miDelayTime; empty text gets no tick.
     */
    public void start() {
        mbStopMarquee = false;
        mfCoordinateX = getPaddingLeft();

        invalidate();
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        if (msText == null || msText.isEmpty()) {
            return;
        }

        mHandler.sendEmptyMessageDelayed(0, miDelayTime);
    }

    /**
     * Bound to the main looper so ticks run on the UI thread, where invalidate is called.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!mbStopMarquee) {
                        // True once the text's right end has passed the left padding; for example,
                        // with padding 10 and text 500 the test holds when x drops below -490.
                        if (mfCoordinateX < getPaddingLeft() && Math.abs(mfCoordinateX) > mTextWidth - getPaddingLeft()) {
                            // 文本已完全移出左侧，从右侧重新开始
                            mfCoordinateX = getWidth() - getPaddingRight();
                            invalidate();
                            sendEmptyMessageDelayed(0, miRefreshTime);
                        } else {
                            mfCoordinateX -= miRefreshStep;
                            invalidate();
                            sendEmptyMessageDelayed(0, miRefreshTime);
                            // A lap counts only when x lands exactly on the left padding, so the
                            // step must evenly divide the distance; for example, from 290 with
                            // step 1, 280 ticks reach 10.
                            if (getPaddingLeft() == mfCoordinateX) {
                                miCount++;
                            }
                        }
                    } else {
                        // While stopped, the text is parked at the resting offset and ticks keep
                        // coming every miRefreshTime.
                        mfCoordinateX = (getPaddingLeft() + Utils.dip2px(getContext(), (cal_in * 6)));
                        invalidate();
                        sendEmptyMessageDelayed(0, miRefreshTime);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the gating flag and, only when the text is wider than the usable width, restarts the
     * timer from the resting offset (gated) or the left padding (ungated). The first tick comes
     * after miRefreshTime or 1000 ms. Before layout the usable width is 0, so any non-empty text
     * restarts.
     */
    public void setIfRequireSelected(boolean mbRequireSelected) {
        this.mbRequireSelected = mbRequireSelected;
        if (getRealUsableWidth() >= mTextWidth) {
            return;
        }

        mbStopMarquee = false;
        mHandler.hasMessages(0);
        mHandler.removeMessages(0);

        if (mbRequireSelected) {
            mfCoordinateX = (getPaddingLeft() + Utils.dip2px(getContext(), (cal_in * 6)));

        } else {
            mfCoordinateX = getPaddingLeft();
        }

        if (!mbRequireSelected) {
            mHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(0, miRefreshTime);
        }

    }

    /**
     * -1 means unlimited; any other value stops scrolling once miCount equals it.
     */
    public void setRepeatTimes(int times) {
        miRepeatTimes = times;
    }

    public void setmRefreshStep(int mRefreshStep) {
        this.miRefreshStep = mRefreshStep;
    }

    public void setmRefreshTime(int mRefreshTime) {
        this.miRefreshTime = mRefreshTime;
    }

    public void setmDelayTime(int mDelayTime) {
        this.miDelayTime = mDelayTime;
    }

    /**
     * Pixel size captured at construction, or the raw value given to setTextSize; drawing applies
     * it to the paint only when it is positive.
     */
    private float mTextSize = 0;

    @Override
    public void setTextSize(float size) {
        // mTextWidth is not remeasured here; it keeps the old value until setText runs.
        mTextSize = size;
    }

    /**
     * Returns the raw width, 0, before layout.
     */
    public int getRealUsableWidth() {
        if (getWidth() > 0) {
            return getWidth() - getPaddingLeft() - getPaddingRight();
        }
        return getWidth();
    }

    public void changeIfKeepLeft(boolean isKeep) {
        isLeft = isKeep;
    }

    @Override
    public void setDuplicateParentStateEnabled(boolean enabled) {
        super.setDuplicateParentStateEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection turns gating off so the marquee runs regardless, and deselection turns it back
        // on.
        super.setSelected(selected);
        if (selected) {
            setIfRequireSelected(false);
        } else {
            setIfRequireSelected(true);
        }

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] drawableStates = getDrawableState();
        int i = 0;
        boolean hasFocused = false;
        // Looks for state_focused among the drawable states, which include the parent's when
        // duplicate parent state is enabled.
        for (int state : drawableStates) {
            i++;
            if (state == android.R.attr.state_focused) {
                hasFocused = true;
            }
        }

        // Only a change in focus calls setIfRequireSelected, so repeated state updates don't
        // restart the timer.
        if (hasFocused != isParentFocus) {
            isParentFocus = hasFocused;
            if (isParentFocus) {
                setIfRequireSelected(false);
            } else {
                setIfRequireSelected(true);
            }
        }
    }
}
