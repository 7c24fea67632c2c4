/*
 * Event that carries a list of goods categories and a url string; both fields start null.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;

import java.util.ArrayList;

/**
 *
 * description : 分类事件
 * 
 */
public class GoodsCategoryEvent extends BaseEvent {
	public String url;
	public ArrayList<GoodsCategory> categorys;
}
