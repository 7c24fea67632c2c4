/*
 * Base class whose isSuccess flag all subclasses inherit; the flag starts false.
 */
package com.selnolix.tvmall.data.event;

/**
 *
 * description : 事件基类
 * 
 */
public class BaseEvent {
	public boolean isSuccess;
}
