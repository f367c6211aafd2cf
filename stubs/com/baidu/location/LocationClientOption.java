package com.baidu.location;

// Stand-in for the Baidu location SDK's options. Only the scan span changes what LocationClient
// does: under 1000 ms (0 included) it delivers one fix, otherwise every fix while started.
public class LocationClientOption {
	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private int priority;
	private String prodName;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}
