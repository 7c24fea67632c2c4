package com.pelvara.common.logservice;

import java.util.Map;

/**
 * The log server's configuration for one app, sent Kryo-encoded inside getConf's answer: the app's
 * token and status, the configuration version, the row cap, and each log's rules.
 */
public class AppConf {

	private String appToken;
	private int appStatus;
	private int sVersion;
	private int threshMAX;
	private Map<String, LogConf> logConf;

	public AppConf() {
	}

	public AppConf(String appToken, int appStatus, int sVersion, int threshMAX, Map<String, LogConf> logConf) {
		this.appToken = appToken;
		this.appStatus = appStatus;
		this.sVersion = sVersion;
		this.threshMAX = threshMAX;
		this.logConf = logConf;
	}

	public String getAppToken() {
		return appToken;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public int getSVersion() {
		return sVersion;
	}

	public int getThreshMAX() {
		return threshMAX;
	}

	public Map<String, LogConf> getLogConf() {
		return logConf;
	}
}
