/*
 * Plain data bean for a device's latest reported position. Every field is a string except the
 * coordinate, which is held as a Baidu map LatLng so it can be placed on the map directly, and the
 * bean neither checks nor converts anything it is given.
 */
package com.bralalix.suizbao.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * 设备最新的位置信息
 */
public class DeviceLocationInfo {
	private String marker;
	private String gpsTime;
	/**
	 * Holds whatever LatLng it is given; no coordinate conversion happens here.
	 */
	private LatLng latLng;
	private String speed;
	private String direction;
	private String status;
	/**
	 * Signal, speed and direction stay strings, so units and ranges depend on the sender.
	 */
	private String devSignal;

	public String getMarker() {
		return marker;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDevSignal() {
		return devSignal;
	}

	public void setDevSignal(String devSignal) {
		this.devSignal = devSignal;
	}
}
