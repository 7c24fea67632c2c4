/*
 * Shows a two-button dialog that passes cancel and confirm clicks to an OnConfirmListener,
 * recolours button text as focus moves, and logs an analytics event for back presses on a button.
 * setContent and setOnConfirmListener only store values, and onCreate applies them once, so both
 * must be called before the dialog is first shown.
 */
package com.selnolix.tvmall.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.model.helper.UmengHelper;

import java.util.HashMap;
import java.util.Map;

public class BackDialog extends Dialog implements View.OnFocusChangeListener, View.OnKeyListener {
    private Button mButtonCancel;
    private Button mButtonConfirm;
    private TextView mTitle;
    private TextView mContent;
    private Context mContext;
    private String mTitleText;
    private String mContentText;
    private String mCancelText;
    private String mConfirmText;
    /**
     * False until setContent is called. While false, onCreate keeps the layout's texts and onKey
     * sends the back-key event.
     */
    private boolean mContentChange = false;

    public BackDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
    }

    /**
     * Read only in onCreate: if it is null then, neither button gets a click listener. The
     * handlers do not dismiss the dialog, so closing it is left to the listener.
     */
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_dialog);

        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        mButtonConfirm = (Button) findViewById(R.id.button_confirm);
        mTitle = (TextView) findViewById(R.id.back_title);
        mContent = (TextView) findViewById(R.id.back_content);
        // Focus is requested before the focus listener is attached, so onFocusChange does not run
        // for this first focus and the cancel button keeps the layout's text colour until focus
        // moves.
        mButtonCancel.requestFocus();
        mButtonCancel.setOnFocusChangeListener(this);
        mButtonConfirm.setOnFocusChangeListener(this);
        mButtonCancel.setOnKeyListener(this);
        mButtonConfirm.setOnKeyListener(this);

        if(mContentChange){
            mTitle.setText(mTitleText);
            mContent.setText(mContentText);
            mButtonConfirm.setText(mConfirmText);
            mButtonCancel.setText(mCancelText);
        }



        if (onConfirmListener != null) {
            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmListener.onCancel();
                }
            });
        }

        if (onConfirmListener != null) {
            mButtonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmListener.onConfirm();
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both buttons share this listener, so the view id picks which one to recolour: the first
        // colour on gaining focus, opaque black on losing it.
        switch (v.getId()) {
            case R.id.button_cancel:
                if (hasFocus)
                    mButtonCancel.setTextColor(0xFFF1F1F1);
                else
                    mButtonCancel.setTextColor(0xFF000000);
                break;
            case R.id.button_confirm:
                if (hasFocus) {
                    mButtonConfirm.setTextColor(0xFFF1F1F1);
                } else
                    mButtonConfirm.setTextColor(0xFF000000);
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Fires only on key-down, only while a button has focus, and only if setContent was never
        // called. Returning false leaves the key to the dialog's own back handling.
        if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK&&!mContentChange){
            Map<String,String> map = new HashMap<>();
            map.put("action","返回键");
            UmengHelper.sendUmengData("Event_Back_Dialog",map);

        }
        return false;
    }

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The texts reach the views only in onCreate, so a later call changes nothing on screen,
     * though it stops the back-key event at once.
     */
    public void setContent(String title,String content,String cancel,String confirm){
        mContentChange = true;
        mTitleText = title;
        mContentText = content;
        mCancelText= cancel;
        mConfirmText=confirm;
    }

}
