package com.selnolix.tvmall.data.event;

/**
 *
 * description : 安装升级事件
 * 
 */
public class UpgradeEvent {
}
