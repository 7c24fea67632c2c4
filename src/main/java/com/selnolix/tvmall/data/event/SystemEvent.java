/*
 * Event that wraps one int receiver type, normally one of the constants below. The type is set at
 * construction and read through getReceiverType. Unlike the other events, this class does not
 * extend BaseEvent.
 */
package com.selnolix.tvmall.data.event;

/**
 *
 * description : 系统事件
 * 
 */
public class SystemEvent {

	public static final int GO_TO_HOME = 11;
	public static final int GO_TO_TV = 12;
	public static final int ACTION_STANDBY = 13;//自动待机广播
	public static final int ACTION_SCREEN_OFF = 14;//screen_off广播
	public static final int ACTION_EPG = 15;//EPG
	private int mReceiverType;
	public SystemEvent(int type){
		mReceiverType = type;
	}
	public int getReceiverType(){
		return mReceiverType;
	}
}
