/*
 * Event that carries an ActivityData payload along with the inherited success flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.activitypop.ActivityData;

/**
 *
 * description : 活动事件
 * 
 */
public class ActivityEvent extends BaseEvent {
	public ActivityData data;
}
