/*
 * Response of the category list request: status plus category list data.
 */
package com.selnolix.tvmall.domain.kkserver.model.category;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GetGoodsCategoryResult extends BaseResult {

    //获取商品分类列表

    public GoodsCategoryData data;  // JSON格式数据
}
