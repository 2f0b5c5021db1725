/*
 * Data bean for one service point's detail page: text fields, a map coordinate as LatLng, and a
 * list of image addresses.
 */
package com.bralalix.suizbao.bean;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 维修点详情：名称、电话、地址、位置、介绍和图片地址
 */
public class ServicePointDetail {
	private String name;
	private String phone;
	private String address;
	private LatLng latLng;
	private String description;
	/**
	 * Image addresses as strings. setFile keeps the very list it is given and getFile returns it,
	 * so changes made to that list show up in the bean.
	 */
	private List<String> file;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getFile() {
		return file;
	}

	public void setFile(List<String> file) {
		this.file = file;
	}
}
