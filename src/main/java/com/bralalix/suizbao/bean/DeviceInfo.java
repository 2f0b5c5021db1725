/*
 * Plain data bean for one entry of the device list, with a getter and setter per field and no
 * checks on any value.
 */
package com.bralalix.suizbao.bean;

/**
 * 设备列表里的一辆车：车牌、设备号、型号、定位时间、在线状态、定位方式
 */
public class DeviceInfo {
	private String ciPlate;
	private String ciDevid;
	/**
	 * Getter and setter are named after cdModle as the field is spelled, so a rename touches every
	 * caller.
	 */
	private String cdModle;
	/**
	 * Every field, times included, is kept as a string; parsing or formatting is left to whoever
	 * reads it.
	 */
	private String gpsTime;
	private String status;
	private String locateType;

	public String getCiPlate() {
		return ciPlate;
	}

	public void setCiPlate(String ciPlate) {
		this.ciPlate = ciPlate;
	}

	public String getCiDevid() {
		return ciDevid;
	}

	public void setCiDevid(String ciDevid) {
		this.ciDevid = ciDevid;
	}

	public String getCdModle() {
		return cdModle;
	}

	public void setCdModle(String cdModle) {
		this.cdModle = cdModle;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocateType() {
		return locateType;
	}

	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}
}
