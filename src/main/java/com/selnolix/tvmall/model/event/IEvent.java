package com.selnolix.tvmall.model.event;

/**
 * 通知接口
 */
public interface IEvent {
}
