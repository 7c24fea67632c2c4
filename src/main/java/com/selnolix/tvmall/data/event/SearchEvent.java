/*
 * Event that carries search results, the keyword and a first-page flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.search.SearchResult;

/**
 *
 * description : 搜索事件
 * 
 */
public class SearchEvent extends BaseEvent {
	/**
	 * Hides BaseEvent.isSuccess, so a BaseEvent-typed reference reads the other field.
	 */
	public boolean isSuccess = false;
	public SearchResult data;
	public String key;
	public boolean isFirstPage;
}
