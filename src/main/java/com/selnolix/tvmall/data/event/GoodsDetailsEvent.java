/*
 * Event that carries a GoodDetailsData payload along with the inherited success flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.details.GoodDetailsData;

/**
 *
 * description : 商品详情事件
 * 
 */
public class GoodsDetailsEvent extends BaseEvent {
	public GoodDetailsData data;
}
