/*
 * Defines the search screen's MVP contract: the view switches its layout between search and
 * non-search modes, and the presenter requests paged keyword results or recommendations.
 */
package com.selnolix.tvmall.presentation.ui.search;

import com.selnolix.tvmall.presentation.ui.mvp.BasePresenter;
import com.selnolix.tvmall.presentation.ui.mvp.BaseView;

public class SearchContract {

    interface View extends BaseView {
        /**
         * 改变布局
         */
        void changeLayout(boolean isSearch);
    }

    interface Presenter extends BasePresenter<View> {
        /**
         * 按关键词分页搜索商品
         */
        boolean getResult(String keyword, int pageIndex, int pageSize);

        void getRecommand();
    }

}
