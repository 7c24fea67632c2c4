/*
 * Listens for system broadcasts and app-specific actions through one dynamically registered
 * receiver, and turns selected ones into SystemEvent posts on the default EventBus. After posting,
 * it leaves the home screen and kills the process. init stores the application context and
 * registers the receiver. unRegistBroadcast removes the receiver and clears it, so a later
 * registBroadcast builds a new one. Each matched action maps to one integer type passed to
 * sendEvent, which posts the event and schedules the kill one second later on the current thread's
 * Handler.
 */
package com.selnolix.tvmall.data.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.data.event.SystemEvent;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.selnolix.tvmall.presentation.ui.dynamic.HomeTab;

import iapp.eric.utils.base.Trace;

import org.greenrobot.eventbus.EventBus;

public class BroadcastReceiverHelper {

    /**
     * Created lazily on the first getInstance call. mContext is set only by init and is read by
     * registBroadcast, unRegistBroadcast and the toast in the receiver.
     */
    public static BroadcastReceiverHelper mInstance = null;
    public static Context mContext = null;
    private SystemReceiver mSystemReceiver = null;

    //广播Action
    public static final String QUICK_STANDBY_ACTION = "com.selnolix.enter.fake.standby";
    public static final String ACTION_GO_TV = "com.selnolix.GO_TO_TV";
    public static final String EPG_ACTION_1 = "com.iflytek.itvs.changechannel";
    public static final String EPG_ACTION_2 = "com.selnolix.tvsettings.action.EPG_COUNTDOWN";
    /**
     * These three values are compared against the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS;
     * they are never registered as actions.
     */
    public static final String SYSTEM_RECENT_APPS = "recentapps";
    public static final String SYSTEM_HOME_KEY = "homekey";
    public static final String SYSTEM_REASON = "reason";

    private BroadcastReceiverHelper() {
    }

    public static BroadcastReceiverHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BroadcastReceiverHelper();
        }
        return mInstance;
    }

    /**
     * Must run before registBroadcast or unRegistBroadcast, since both call through mContext.
     * Keeping the application context ties the registration to the application rather than to the
     * caller.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        this.registBroadcast();
    }

    /**
     * 注册系统广播
     */
    public void registBroadcast() {

        Trace.Info("register Broadcast()");
        // An existing receiver object is reused, so a second call hands the same instance to
        // registerReceiver again.
        if (mSystemReceiver == null) {
            mSystemReceiver = new SystemReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(QUICK_STANDBY_ACTION);
        intentFilter.addAction(EPG_ACTION_1);
        intentFilter.addAction(EPG_ACTION_2);
        intentFilter.addAction(ACTION_GO_TV);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mSystemReceiver, intentFilter);
    }

    /**
     * 取消注册系统广播
     */
    public void unRegistBroadcast() {
        // Any exception from unregistering is printed and swallowed, such as the
        // IllegalArgumentException Android throws for a receiver that is not registered.
        try {
            Trace.Info("receiver unRegistBroadcast");
            if( mSystemReceiver != null){
                Trace.Info("receiver mSystemReceiver!=null");
                mContext.unregisterReceiver(mSystemReceiver);
                mSystemReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送系统事件
     */
    private void sendEvent(final int type) {
        EventBus.getDefault().post(new SystemEvent(type));

        // Type 14 (screen off) exits only when Constant.killProcessBySystemEvent is true; every
        // other type exits unconditionally. Example: the home key sends 11, so exitSafely(true)
        // runs whatever the flag is.
        if (Constant.killProcessBySystemEvent || type != 14) {
            //安全退出主界面
            HomeTab.getInstance().exitSafely(true);
        }

        //延迟1秒后结束进程
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Trace.Info("receiver exit kill process");
                // Uses the same type-14 rule as above. The kill is also skipped when
                // Constant.mCurrentPlatform equals the platform string named here; on that
                // platform exitSafely still runs but the process stays alive.
                if ((Constant.killProcessBySystemEvent || type != 14)
                        && !Constant.mCurrentPlatform.equals("realtek2969d")) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        }, 1000);
    }

    class SystemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Trace.Debug("SystemReceiver called:");

            String action = intent.getAction();
            // Only the home-key reason produces an event. Recent-apps is only logged, and a
            // missing reason is ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        Trace.Info("receiver SYSTEM_HOME_KEY");
                        sendEvent(11);
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        Trace.Info("receiver SYSTEM_RECENT_APPS");
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Trace.Info("receiver ACTION_SCREEN_OFF");
                sendEvent(14);
            } else if (action.equals(QUICK_STANDBY_ACTION)) {
                Trace.Info("receiver QUICK_STANDBY_ACTION");
                sendEvent(13);
            } else if (action.equals(EPG_ACTION_1) || action.equals(EPG_ACTION_2)) {
                if (action.equals(EPG_ACTION_1)) {
                    Trace.Info("receiver EPG_ACTION_1");
                    sendEvent(15);
                } else if (action.equals(EPG_ACTION_2)) {
                    Trace.Info("receiver EPG_ACTION_2");
                    sendEvent(15);
                }
            } else if (action.equals(ACTION_GO_TV)) {
                Trace.Info("receiver ACTION_GO_TV");
                sendEvent(12);
            } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Trace.Info("### 网络变化 android.net.conn.CONNECTIVITY_CHANGE");
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                    Trace.Info("网络连接");
                } else {
                    Trace.Info("网络断开");
                    CommonUi.getInstance().showToast(mContext, "当前网络不可用", 3000);
                }
            }
        }
    }
}
