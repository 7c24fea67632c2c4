/*
 * Response of the goods details request: status plus details data.
 */
package com.selnolix.tvmall.domain.kkserver.model.details;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GetGoodsDetailsResult extends BaseResult {

    //获取商品详情

    public GoodDetailsData data;  // JSON格式数据
}
