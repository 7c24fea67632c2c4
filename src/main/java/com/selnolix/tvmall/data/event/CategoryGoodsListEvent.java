/*
 * Event that carries a GoodList payload along with the inherited success flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.category.GoodList;

/**
 *
 * description : 分类商品事件
 * 
 */
public class CategoryGoodsListEvent extends BaseEvent {
	public GoodList data;
}
