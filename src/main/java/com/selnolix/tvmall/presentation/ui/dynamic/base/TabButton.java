/*
 * Base for a tab's button: supplies its View and receives tab state callbacks.
 */
package com.selnolix.tvmall.presentation.ui.dynamic.base;

import android.view.View;

public abstract class TabButton implements TabStateCallback {
    public abstract View getView();

}
