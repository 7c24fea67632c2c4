/*
 * Event posted when a system action should close or leave the app; its int constants name which
 * action triggered it.
 */
package com.selnolix.tvmall.model.event;

public class CloseAppEvent implements IEvent {

    public static final int GO_TO_HOME = 11;
    public static final int GO_TO_TV = 12;
    public static final int ACTION_STANDBY = 13;
    public static final int ACTION_SCREEN_OFF = 14;
    public static final int ACTION_EPG = 15;

    private int mRecieverType;

    public CloseAppEvent(int recieverType) {
        this.mRecieverType = recieverType;
    }

    public int getmRecieverType() {
        return mRecieverType;
    }
}
