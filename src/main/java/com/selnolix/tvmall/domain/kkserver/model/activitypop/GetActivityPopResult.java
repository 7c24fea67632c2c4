/*
 * Response of the activity pop request: status plus activity pop data.
 */
package com.selnolix.tvmall.domain.kkserver.model.activitypop;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GetActivityPopResult extends BaseResult {

    //互联网运营推广 之 活动弹出搜索

    public ActivityPopData data;  // JSON格式数据
}
