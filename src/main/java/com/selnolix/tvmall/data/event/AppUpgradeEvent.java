package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.upgrade.UpgradeInfo;

/**
 *
 * description : App 升级事件
 * 
 */
public class AppUpgradeEvent extends BaseEvent {
	/**
	 * 是否需要升级
	 */
	public boolean needUpgrade;
	
	/**
	 * 升级信息
	 */
	public UpgradeInfo info;
	/**
	 * 是否是从首页进入
	 */
	public boolean isFromeHome;
}
