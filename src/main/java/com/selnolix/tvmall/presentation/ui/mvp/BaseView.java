package com.selnolix.tvmall.presentation.ui.mvp;

import android.content.Context;

/**
 * Base interface for views
 */
public interface BaseView {
    /**
     * Every view a BasePresenter attaches to supplies a Context.
     */
    Context getContext();
}
