/*
 * Turns system and vendor broadcasts into CloseAppEvent posts on the default EventBus: home key,
 * screen off, quick standby, EPG key and go-to-TV. init must run first to store the application
 * context. registBroadcast then creates one SystemReceiver, whose constructor registers it, and
 * unRegistBroadcast unregisters it and drops it. On the mstar6a638 platform, each event is
 * followed by killing the process two seconds later.
 */
package com.selnolix.tvmall.model.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.model.event.CloseAppEvent;

import iapp.eric.utils.base.Trace;

import org.greenrobot.eventbus.EventBus;

public class BroadcastHelper {
    public static BroadcastHelper mInstance = null;
    public static Context mContext = null;

    //home键盘
    public static final String SYSTEM_HOME_KEY = "homekey";
    public static final String SYSTEM_RECENT_APPS = "recentapps";
    public static final String SYSTEM_REASON = "reason";
    public static final String ACTION_GO_TV = "com.selnolix.GO_TO_TV";
    public static final String QUICK_STANDBY_ACTION = "com.selnolix.enter.fake.standby";//进入快速待机

    //EPG相关
    public static final String EPG_ACTION_1 = "com.iflytek.itvs.changechannel";
    public static final String EPG_ACTION_2 = "com.selnolix.tvsettings.action.EPG_COUNTDOWN";

    private SystemReceiver mSystemReceiver = null;


    private BroadcastHelper() {
    }

    /**
     * Creates the instance on the first call, without synchronization.
     */
    public static BroadcastHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BroadcastHelper();
        }
        return mInstance;
    }

    public void init(Context context) {
        // Stored statically for SystemReceiver and unRegistBroadcast, so both need init to have
        // run.
        mContext = context.getApplicationContext();
    }

    public void registBroadcast() {
        Trace.Info("receiver registBroadcast()");
        // A second call while a receiver exists does nothing, so the receiver is never registered
        // twice.
        if (mSystemReceiver == null) {
            mSystemReceiver = new SystemReceiver();
        }
    }

    public void unRegistBroadcast() {
        try {
            Trace.Info("receiver unRegistBroadcast");
            if (mSystemReceiver != null) {
                Trace.Info("receiver mSystemReceiver!=null");
                // Exceptions such as unregistering a receiver the system no longer holds are
                // caught and printed, and the field then keeps its value.
                mContext.unregisterReceiver(mSystemReceiver);
                mSystemReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SystemReceiver extends BroadcastReceiver {
        /**
         * Building the receiver is what subscribes it; it keeps listening until unRegistBroadcast.
         */
        public SystemReceiver() {
            //注册广播接收系统事件
            IntentFilter filter = new IntentFilter();
            filter.addAction(QUICK_STANDBY_ACTION);
            filter.addAction(EPG_ACTION_1);
            filter.addAction(EPG_ACTION_2);
            filter.addAction(ACTION_GO_TV);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Trace.Debug("SystemReceiver called:");
            String action = intent.getAction();
            // Home-key presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra. Only the
            // homekey reason posts an event; recentapps is only logged, and a missing reason is
            // ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {//表示按了home键，程序直接进入到后台，此处是android定义的常量
                String flag = intent.getStringExtra(SYSTEM_REASON);
                if (flag != null) {
                    if (flag.equals(SYSTEM_HOME_KEY)) {
                        Trace.Info("receiver SYSTEM_HOME_KEY");
                        sendEvent(CloseAppEvent.GO_TO_HOME);
                    } else if (flag.equals(SYSTEM_RECENT_APPS)) {//表示长按home，显示出最近使用的程序列表
                        Trace.Info("receiver SYSTEM_RECENT_APPS");
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {// 熄屏事件
                Trace.Info("receiver ACTION_SCREEN_OFF");
                sendEvent(CloseAppEvent.ACTION_SCREEN_OFF);
            } else if (action.equals(QUICK_STANDBY_ACTION)) {
                // 待机事件
                Trace.Info("receiver QUICK_STANDBY_ACTION");
                sendEvent(CloseAppEvent.ACTION_STANDBY);
            } else if (action.equals(EPG_ACTION_1) || action.equals(EPG_ACTION_2)) {
                // 按下epg键
                if (action.equals(EPG_ACTION_1)) {
                    Trace.Info("receiver EPG_ACTION_1");
                    sendEvent(CloseAppEvent.ACTION_EPG);
                } else if (action.equals(EPG_ACTION_2)) {
                    Trace.Info("receiver EPG_ACTION_2");
                    sendEvent(CloseAppEvent.ACTION_EPG);
                }
            } else if (action.equals(ACTION_GO_TV)) {
                Trace.Info("receiver ACTION_GO_TV");
                sendEvent(CloseAppEvent.GO_TO_TV);
            }
        }
    }

    private void sendEvent(int recieverType) {
        // On mstar6a638 the event is posted and the process is killed 2000 ms later, which gives
        // subscribers that long to react. The Handler uses the calling thread's Looper, which is
        // the main thread when this is called from onReceive.
        if (Constant.sPlatform.equals("mstar6a638")) {
            EventBus.getDefault().post(new CloseAppEvent(recieverType));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Trace.Info("638 kill process");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 2000);
        } else {
            EventBus.getDefault().post(new CloseAppEvent(recieverType));
        }
    }
}
