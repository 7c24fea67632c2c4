/*
 * Static entry point for the logging SDK. initInsClient creates a single Client under a lock,
 * calls init and then start, and records success in gStatus. sentLog and setCheckTime forward to
 * that Client; sentLog also requires gStatus to be true. MapParse can clear gStatus through
 * setStatus when creating a table fails, which makes later sentLog calls return false.
 */
package com.pelvara.SDK;

import android.content.ContentResolver;
import android.content.Context;

import com.pelvara.util.LogUtils;

import java.util.Map;

/**
 * SDKClient 该类提供了初始化Client和发送数据的接口
 */
public class SDKClient {

    private static volatile Client sdkClient = null ;
    /**
     * Volatile, so a status change from setStatus is seen by threads calling sentLog.
     */
    private static volatile boolean gStatus = false ;
    private static Object lock = new Object() ;
    private SDKClient(){}
    public static void setStatus(boolean status){
        gStatus=status;
    }

    public static void initInsClient(Context context,
                                     ContentResolver contentResolver,
                                     String token,
                                     boolean isDebugMode) {
        LogUtils.i("main CT start initialize");
        LogUtils.i("use sdk version is [ V.10.4 ]");
        // A null or empty token is rejected before the lock is taken, and nothing is created.
        if (token == null || token.isEmpty()) {
            LogUtils.e("token Is null Or empty");
            return ;
        }

        synchronized (lock) {
            // Later calls are ignored even when they pass different arguments.
            if (sdkClient != null) {
                LogUtils.d("main CT had been initialized");
            } else {

                sdkClient = new Client(context, contentResolver, token, isDebugMode);
                if (sdkClient.init()) {
                    gStatus = true;
                    LogUtils.i("sdkClient Init Success");
                    sdkClient.start();
                } else {
                    gStatus = false;
                    // Cleared so that a later initInsClient call can try again.
                    sdkClient = null;
                    LogUtils.e("stdClient Init Faild");
                }
            }
        }

    }
    /**
     * Returns false, without forwarding, when the client is missing or the status is false.
     */
    public synchronized static Boolean sentLog( String logName, Map<String, String> map) {

        if(sdkClient != null && gStatus){
            return  sdkClient.sentLog(logName,map);
        }
        else {
            LogUtils.e("main CT uninitialized");
            return false ;
        }

    }

    /**
     * 设置检查点检查时间
     * @param time
     */
    public synchronized static void setCheckTime(long time){
        // With no client the time is not kept; the call is only logged.
        if (sdkClient != null) {
            sdkClient.setCheckTime(time);
        } else {
            LogUtils.e("main CT uninitialized");
        }
    }



}
