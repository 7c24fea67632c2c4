/*
 * Event that carries SpecialData along with the inherited success flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.special.SpecialData;

/**
 *
 * description : 专题详情事件
 * 
 */
public class SpecialDetailsEvent extends BaseEvent {
	public SpecialData data;
}
