package com.talrazo.plus.client.util;

/**
 * One data file of an uploaded zip: its text, name and collection time.
 */
public class DcInput {

	private final String data;
	private final String fileName;
	private final long dcTime;
	private String monitorKey;

	public DcInput(String data, String fileName, long dcTime) {
		this.data = data;
		this.fileName = fileName;
		this.dcTime = dcTime;
	}

	public String getData() {
		return data;
	}

	public String getFileName() {
		return fileName;
	}

	public long getDcTime() {
		return dcTime;
	}

	public String getMonitorKey() {
		return monitorKey;
	}

	public void setMonitorKey(String monitorKey) {
		this.monitorKey = monitorKey;
	}
}
