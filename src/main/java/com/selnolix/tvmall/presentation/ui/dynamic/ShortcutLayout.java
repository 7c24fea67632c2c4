package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The home's shortcut area above the tab group; DynamicActivity shows it with the tabs.
 */
public class ShortcutLayout extends LinearLayout {

    public ShortcutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
