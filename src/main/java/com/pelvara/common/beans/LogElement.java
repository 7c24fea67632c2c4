package com.pelvara.common.beans;

import java.util.Map;

/**
 * One event waiting in the client's queue: its name and its fields.
 */
public class LogElement {

	private final String logName;
	private final Map<String, String> data;

	public LogElement(String logName, Map<String, String> data) {
		this.logName = logName;
		this.data = data;
	}

	public String getLogName() {
		return logName;
	}

	public Map<String, String> getData() {
		return data;
	}
}
