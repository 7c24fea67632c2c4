/*
 * Event that delivers a built list of TabContent together with a GetTabContentResult, plus the
 * inherited success flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.dynamic.GetTabContentResult;
import com.selnolix.tvmall.presentation.ui.dynamic.base.TabContent;

import java.util.List;

/**
 *
 * description : TAB数据完成事件
 * 
 */
public class TabDataDoneEvent extends BaseEvent {
	public List<TabContent> tabs;
	public GetTabContentResult result;
}
