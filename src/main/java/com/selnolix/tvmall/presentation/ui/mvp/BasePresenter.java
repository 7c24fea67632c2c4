package com.selnolix.tvmall.presentation.ui.mvp;

/**
 * Presenter contract; V is the view type it attaches to.
 */
public interface BasePresenter<V extends BaseView> {

    /**
     * Binds the presenter with a view.
     *
     * @param view the view associated with this presenter
     */
    void attachView(V view);

    /**
     * Drops the reference to the view
     */
    void detachView();
}
