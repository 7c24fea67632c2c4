package com.pelvara.common.beans;

import java.util.List;

/**
 * What one upload round did: its status and the logs the server took.
 */
public class UploadResult {

	private int status;
	private List<String> uploadlist;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<String> getUploadlist() {
		return uploadlist;
	}

	public void setUploadlist(List<String> uploadlist) {
		this.uploadlist = uploadlist;
	}
}
