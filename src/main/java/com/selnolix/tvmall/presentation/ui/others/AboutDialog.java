/*
 * Shows a single centred white text view, built in onCreate. It holds the application's name on
 * the first line and a version label with Constant's version name on the second. Size and look
 * come only from that view and the theme passed to the constructor.
 */
package com.selnolix.tvmall.presentation.ui.others;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;

/**
 * 关于：应用名称与版本
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        text.setTextColor(getContext().getResources().getColor(R.color.white));
        text.setText(getContext().getString(R.string.app_name) + "\n版本 " + Constant.mAppVersionName);
        setContentView(text);
    }
}
