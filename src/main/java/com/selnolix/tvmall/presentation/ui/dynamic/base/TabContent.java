/*
 * Base for a tab's page: supplies its Fragment and title, draws or removes adverts, and receives
 * tab state callbacks.
 */
package com.selnolix.tvmall.presentation.ui.dynamic.base;

import android.support.v4.app.Fragment;

public abstract class TabContent implements TabStateCallback {
    public abstract Fragment getView();
    public abstract String getTabTitle();
    public abstract void drawAdver();
    public abstract void removeAdver();
}
