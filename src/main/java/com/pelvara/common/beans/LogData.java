package com.pelvara.common.beans;

import java.util.Map;

/**
 * One upload of a log: its rows (data, one per line), the app token, the common fields and the
 * day it was written.
 */
public class LogData {

	private String logName;
	private String appName;
	private Map<String, String> commonMap;
	private String writeDate;
	private String data;

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCommonMap(Map<String, String> commonMap) {
		this.commonMap = commonMap;
	}

	public void setWriteDate(String writeDate) {
		this.writeDate = writeDate;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
