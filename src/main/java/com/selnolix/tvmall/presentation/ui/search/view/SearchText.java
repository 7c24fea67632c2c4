/*
 * Acts as one key of an on-screen keyboard. It keeps D-pad focus from leaving the keyboard at its
 * edge keys and reports clicks to an OnSearchButClickListener with the characters held in its tag.
 * The constructor wires both listeners, so the key's id and tag decide what it does. A listener
 * must be set through setOnSearchButClickListener before the first click.
 */
package com.selnolix.tvmall.presentation.ui.search.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolix.tvmall.R;

public class SearchText extends TextView {
    OnSearchButClickListener listener;
    Context context;

    public SearchText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Keys with ids two and three send D-pad up to search_edittext.
        if (this.getId() == R.id.two || this.getId() == R.id.three) {
            setNextFocusUpId(R.id.search_edittext);
        }

        // 拦截边缘按键，防止焦点移出键盘区域
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is consumed, and returning true swallows the press so focus
                // stays. Each edge key blocks the directions that point outward; the top key
                // blocks up, left and right, leaving only down.
                if (SearchText.this.getId() == R.id.top && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                } else if (SearchText.this.getId() == R.id.left && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                        return true;
                } else if (SearchText.this.getId() == R.id.right && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                        return true;
                } else if (SearchText.this.getId() == R.id.bottom && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && SearchText.this.getId() == R.id.one) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && (SearchText.this.getId() == R.id.clear || SearchText.this.getId() == R.id.backspace || SearchText.this.getId() == R.id.zero)) {
                    return true;
                }


                // Other presses fall through to normal focus movement.
                return false;
            }
        });

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null tag or an unset listener throws NullPointerException on click.
                String info = SearchText.this.getTag().toString();
                // The "清空" tag sends null instead of characters.
                if (info.equals("清空")) {
                    listener.onClick(SearchText.this, null);
                } else if (info.contains("\n")) {
                    info = info.replace("\n", "");
                    char[] data = info.toCharArray();
                    Log.i("char", "info:" + data);
                    listener.onClick(SearchText.this, data);
                } else if (info.length() < 1) {
                    listener.onClick(SearchText.this, info.toCharArray());
                } else {
                    listener.onClick(SearchText.this, info.toCharArray());
                }
            }
        });


    }

    public void setOnSearchButClickListener(OnSearchButClickListener listener) {
        this.listener = listener;
    }


    public interface OnSearchButClickListener {
        void onClick(View view, char[] text);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Alpha is full in both states, so focus does not change opacity.
        if (isFocused()) {
            setAlpha(1);
        } else {
            setAlpha(1);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only delegates to TextView's layout.
        super.onLayout(changed, left, top, right, bottom);
    }


}
