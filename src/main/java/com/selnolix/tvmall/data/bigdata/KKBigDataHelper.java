/*
 * Wraps two analytics back ends: initBigData sets up SDKClient, and send reports each event to
 * both SDKClient and Umeng's MobclickAgent. send builds a separate Umeng map from the caller's
 * fields. It then adds mac, channel and event time to the SDK map, and channel and version to the
 * Umeng map.
 */
package com.selnolix.tvmall.data.bigdata;

import android.content.Context;

import com.pelvara.SDK.SDKClient;
import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.Constant;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * description : 大数据sdk封装处理
 *
 */
public class KKBigDataHelper {
	/*大数据平台AppToken*/
	private static final String AppToken ="YOUR_APP_TOKEN";
	public static void initBigData(Context context){
		//初始化大数据SDK
		SDKClient.initInsClient(context, context.getContentResolver(), AppToken, false);
		
	}
	
	/**
	 * 发送埋点到大数据平台
	 * @param eventName
	 * @param eventMap
	 */
	public static synchronized void send(Context context, String eventName, Map<String, String> eventMap) {
		// The copy is taken before the common fields are added, so Umeng never receives mac or
		// event time.
		Map<String, String> umengUploadMap = new HashMap<String, String>();
		// A null map is replaced by a new one here. A non-null caller map is written into, so the
		// caller sees the added keys afterward.
		if (eventMap == null) {
			eventMap = new HashMap<String, String>();
		} else {
			umengUploadMap.putAll(eventMap);
		}
		
		//公共埋点参数
		eventMap.put(StatisticalDatas.KEY_MAC, Constant.mLocalMac);
		eventMap.put(StatisticalDatas.KEY_APP_CHANNEL, Constant.mChannel);	
		eventMap.put(StatisticalDatas.KEY_EVENT_TIME, CommonFunction.formatDate(new Date()));
				
		//上报埋点
		SDKClient.sentLog(eventName,eventMap);
		
		// The Umeng copy gets channel and version; a caller key with the same name is overwritten.
		umengUploadMap.put(StatisticalDatas.KEY_APP_CHANNEL,Constant.mChannel );
		umengUploadMap.put(StatisticalDatas.KEY_APP_VERSION, Constant.mAppVersionName);	
		//友盟发送统计数据
		MobclickAgent.onEvent(context, eventName, umengUploadMap);
	}
}
