/*
 * Event that carries a list of RotateChannel entries along with the inherited success flag.
 */
package com.selnolix.tvmall.data.event;

import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateChannel;

import java.util.List;

/**
 *
 * description : 轮播图
 * 
 */
public class RotateInfoEvent extends BaseEvent {
	public List<RotateChannel> data;
}
