/*
 * Asks the user to confirm clearing the off-shelf goods. Each of its two buttons calls the
 * matching ClickListener method and then dismisses the dialog. The listener passed to the
 * constructor is called without a null check, so it must be non-null.
 */
package com.selnolix.tvmall.presentation.ui.collect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;

import com.selnolix.tvmall.R;

public class CollectClearDialog extends Dialog {

    private Button clear_confirm, clear_cancel;

    ClickListener mListener;

    public interface ClickListener {
        void confirm();

        void cancel();
    }

    public CollectClearDialog(@NonNull Context context, @StyleRes int themeResId, ClickListener listener) {
        super(context, themeResId);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_clear_dialog);
        clear_confirm = (Button) findViewById(R.id.clear_confirm);
        clear_cancel = (Button) findViewById(R.id.clear_cancel);

        clear_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the activity's clearing and toast happen
                // while the dialog is still showing.
                mListener.confirm();
                dismiss();
            }
        });

        clear_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.cancel();
                dismiss();
            }
        });

    }
}
