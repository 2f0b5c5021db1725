/*
 * Data bean for one row of the nearby service point list, read field by field by
 * ServicePointAdapter.
 */
package com.bralalix.suizbao.bean;

/**
 * 附近维修点列表里的一个维修点
 */
public class ServicePoint {
	/**
	 * This id reaches row clicks through ViewHolder.repairPointId.
	 */
	private String id;
	private String name;
	private String address;
	/**
	 * A ready-made string shown unchanged; nothing here computes or sorts by it.
	 */
	private String distance;
	/**
	 * The image address that BitmapUtils.display loads for the row.
	 */
	private String url;
	private String alliance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAlliance() {
		return alliance;
	}

	public void setAlliance(String alliance) {
		this.alliance = alliance;
	}
}
