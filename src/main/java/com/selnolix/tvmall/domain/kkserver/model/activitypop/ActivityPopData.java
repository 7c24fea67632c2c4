package com.selnolix.tvmall.domain.kkserver.model.activitypop;

/**
 * server_addr is the prefix for activity.activity_poster, which is sent as a relative path.
 */
public class ActivityPopData {

    //活动信息结构
    public ActivityData activity;  // 活动信息
    public String server_addr;  // 资源服务器地址  用于拼接相对地址
}
