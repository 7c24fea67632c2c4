/*
 * Response of the goods-by-category request: status plus one category's goods list.
 */
package com.selnolix.tvmall.domain.kkserver.model.category;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GetGoodsListByCategoryResult extends BaseResult {

    //获取分类商品列表

    public GoodList data;  // JSON格式数据
}
