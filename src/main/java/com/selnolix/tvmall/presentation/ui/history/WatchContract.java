/*
 * Contract between the watch history screen and its presenter: the view receives a total item
 * count, and the presenter builds date-grouped history lists from storage or generated test data.
 */
package com.selnolix.tvmall.presentation.ui.history;

import android.content.Context;

import com.selnolix.tvmall.presentation.ui.mvp.BasePresenter;
import com.selnolix.tvmall.presentation.ui.mvp.BaseView;

import java.util.ArrayList;

public class WatchContract {
    interface View extends BaseView {

        void setCount(int count);
    }

    interface Presenter extends BasePresenter<View> {

        ArrayList<WatchPresenter.DateList> iWannaTest();

        ArrayList<WatchPresenter.DateList> getWatchHistory(Context context);
    }
}
