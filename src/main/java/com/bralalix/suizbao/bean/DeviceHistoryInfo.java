/*
 * A location point that also carries the id of its device, on top of every DeviceLocationInfo
 * field.
 */
package com.bralalix.suizbao.bean;

/**
 * 设备历史轨迹里的一个点
 */
public class DeviceHistoryInfo extends DeviceLocationInfo {
	private String deviceid;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
}
