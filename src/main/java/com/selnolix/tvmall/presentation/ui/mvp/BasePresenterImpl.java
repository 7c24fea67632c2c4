package com.selnolix.tvmall.presentation.ui.mvp;

/**
 * Holds the view a presenter works for, between attachView and detachView.
 */
public class BasePresenterImpl<V extends BaseView> implements BasePresenter<V> {

    protected V mView;

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
