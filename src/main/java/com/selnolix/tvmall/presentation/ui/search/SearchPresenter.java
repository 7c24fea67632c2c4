/*
 * Implements the search presenter by handing both requests to the shared KKServerService
 * singleton; getResult passes the keyword and paging values straight through and returns the
 * service's boolean unchanged.
 */
package com.selnolix.tvmall.presentation.ui.search;

import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.presentation.ui.mvp.BasePresenterImpl;

public class SearchPresenter extends BasePresenterImpl<SearchContract.View> implements SearchContract.Presenter {

    @Override
    public boolean getResult(String keyword, int pageIndex, int pageSize) {
        return KKServerService.getInstance().getSearch(keyword, pageIndex, pageSize);
    }

    @Override
    public void getRecommand() {
        KKServerService.getInstance().getPopSearch();
    }
}
