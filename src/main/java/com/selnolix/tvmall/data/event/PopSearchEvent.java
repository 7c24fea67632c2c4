/*
 * Event that carries PopSearchData along with the inherited success flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.search.PopSearchData;

/**
 *
 * description : 热搜
 * 
 */
public class PopSearchEvent extends BaseEvent {
	public PopSearchData data;
}
