/*
 * Shows one inflated TVMallScrollView and reports its lifecycle to a RecommendCallBack. The
 * callback receives the scroll view from each onCreateView. It gets onVisible 500 ms after the
 * view exists and the fragment is visible, whichever happens last, and onInvisible when the view
 * is destroyed. Hiding the fragment or destroying its view cancels a pending onVisible.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.presentation.component.TVMallScrollView;

import iapp.eric.utils.base.Trace;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * description:界面Fragment
 */

public class RecommendFragment extends Fragment {

    /**
     * Inflated once and kept across view recreation, so the same instance is returned each time.
     */
    private TVMallScrollView mScrollView;
    /**
     * Set by onViewCreated and reset by onDestroyView.
     */
    private boolean isViewCreated;  //Fragment的View加载完毕的标记
    /**
     * Set from setUserVisibleHint.
     */
    private boolean isUIVisible;  //Fragment对用户可见的标记
    private Subscription mLoadSubscription;
    private RecommendCallBack callBack;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Trace.Info("onCreateView");

        if (mScrollView == null) {
            mScrollView = (TVMallScrollView) inflater.inflate(R.layout.dynamic_tab, container, false);
        }

        // The callback must be set before the view is created to receive the scroll view.
        if (callBack != null) {
            callBack.onCreateViewCallBack(mScrollView);
        }

        return mScrollView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Trace.Info("onViewCreated");

        isViewCreated = true;
        // Covers the case where the visibility hint arrived before the view existed.
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Trace.Debug("setUserVisibleHint = " + isVisibleToUser);
        // This can arrive before onViewCreated; lazyLoad then does nothing until the view exists.
        if (isVisibleToUser) {
            isUIVisible = true;
            lazyLoad();
        } else {
            isUIVisible = false;
            // Hiding only cancels a pending onVisible; onInvisible is not called here.
            if (mLoadSubscription != null && !mLoadSubscription.isUnsubscribed()) {
                mLoadSubscription.unsubscribe();
            }
        }
    }

    /**
     * Loads only when both flags are set. Any pending load is cancelled first, so repeated calls
     * fire onVisible once, 500 ms after the last call, on the main thread.
     */
    private void lazyLoad() {
        if (isViewCreated && isUIVisible) {
            if (mLoadSubscription != null && !mLoadSubscription.isUnsubscribed()) {
                mLoadSubscription.unsubscribe();
            }
            mLoadSubscription = Observable.just(1).delay(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            if (callBack != null) {
                                callBack.onVisible();
                            }
                        }
                    });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Trace.Info("onDestroyView");

        // Reset so that a visibility hint arriving after this does not load until the view is
        // recreated.
        isViewCreated = false;
        if (mLoadSubscription != null && !mLoadSubscription.isUnsubscribed()) {
            mLoadSubscription.unsubscribe();
        }

        if (callBack != null) {
            callBack.onInvisible();
        }
    }

    /**
     * Passing null turns off all three callbacks.
     */
    public void setRecommendCallBack(RecommendCallBack callBack) {
        this.callBack = callBack;
    }

    public interface RecommendCallBack {
        void onCreateViewCallBack(TVMallScrollView tvMallScrollView);

        void onVisible();

        void onInvisible();
    }
}
