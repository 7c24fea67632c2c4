/*
 * Pairs CollectActivity with its presenter: the view receives lists through updateList, and the
 * activity calls getCollectGoods, checkAndUpdate, getList, isWebUpdated and clearOffSelves.
 */
package com.selnolix.tvmall.presentation.ui.collect;

import android.content.Context;

import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;
import com.selnolix.tvmall.presentation.ui.mvp.BasePresenter;
import com.selnolix.tvmall.presentation.ui.mvp.BaseView;

import java.util.ArrayList;

public class CollectContract {
    interface View extends BaseView {
        /**
         * An empty or null list makes the activity show its empty view and clear the grid.
         */
        void updateList(ArrayList<GoodsState> goodsStateList);
    }

    interface Presenter extends BasePresenter<View> {
        void getCollectGoods(Context context);

        boolean deleteCollect(Context context, int goodsId);

        ArrayList<GoodsState> getList();

        ArrayList<GoodsState> checkAndUpdate(Context context, ArrayList<GoodsState> list);

        boolean isWebUpdated();

        boolean clearOffSelves(Context context);

        boolean iWannaTest(Context context);
    }
}
