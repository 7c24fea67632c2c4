/*
 * Event that carries a GoodsStateResult payload.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsStateResult;

/**
 *
 * description : 收藏获取事件
 * 
 */
public class GoodsStateEvent extends BaseEvent {
	/**
	 * Hides BaseEvent.isSuccess, so a BaseEvent-typed reference reads the other field.
	 */
	public boolean isSuccess = false;
	public GoodsStateResult data;
}
