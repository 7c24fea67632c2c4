package com.selnolix.tvmall.presentation.ui.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selnolix.tvmall.presentation.ui.BaseActivity;

import java.lang.reflect.ParameterizedType;

/**
 * An activity with a presenter: T is created from the class's second type argument and attached
 * to this view before the subclass's onCreate body runs, and detached when the activity ends.
 */
public abstract class MVPBaseActivity<V extends BaseView, T extends BasePresenterImpl<V>> extends BaseActivity
        implements BaseView {

    public T mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
            mPresenter = ((Class<T>) type.getActualTypeArguments()[1]).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create the presenter of " + getClass(), e);
        }
        mPresenter.attachView((V) this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
