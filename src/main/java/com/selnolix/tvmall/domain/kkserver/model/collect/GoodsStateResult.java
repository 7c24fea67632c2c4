/*
 * Favorites response; data starts as an empty GoodsStateData whose list is still null.
 */
package com.selnolix.tvmall.domain.kkserver.model.collect;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GoodsStateResult extends BaseResult {

    //我的收藏

    public GoodsStateData data =new GoodsStateData();  // 被收藏的商品
}
