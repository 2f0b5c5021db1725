/*
 * Reads the current-position reply for one device into a DeviceLocationInfo, or null when the
 * reply cannot give a complete one. The result is null for empty input or a non-"0" status. It is
 * also null when the data array lacks exactly one entry, or when a key is missing or a coordinate
 * is not a number.
 */
package com.bralalix.suizbao.parse;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.bralalix.suizbao.bean.DeviceLocationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析设备的位置信息，服务器返回的数据就是一个设备信息
 * 
 */
public class ParseDeviceLocationInfo {

	public DeviceLocationInfo parse(String result) {
		DeviceLocationInfo deviceLocationInfo = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonO = new JSONObject(result);
				String _return = jsonO.getString("return");
				if ("0".equals(_return)) {
					deviceLocationInfo = new DeviceLocationInfo();
					JSONArray dataArray = jsonO.getJSONArray("data");
					// Two or more entries are rejected just as none are. For example, data of
					// length 2 sets the result back to null.
					if (dataArray.length() == 1) {
						JSONObject jsonObject = dataArray.getJSONObject(0);
						deviceLocationInfo.setDevSignal(jsonObject
								.getString("devSignal"));
						deviceLocationInfo.setDirection(jsonObject
								.getString("direction"));
						deviceLocationInfo.setGpsTime(jsonObject
								.getString("gpsTime"));
						deviceLocationInfo.setMarker(jsonObject
								.getString("marker"));
						deviceLocationInfo
								.setSpeed(jsonObject.getString("speed"));
						deviceLocationInfo.setStatus(jsonObject
								.getString("status"));

						String latitude = jsonObject.getString("latitude");
						String longitude = jsonObject.getString("longitude");

						// Latitude goes first in the LatLng constructor, the same order the other
						// parsers use.
						LatLng latLng = new LatLng(Double.parseDouble(latitude),
								Double.parseDouble(longitude));

						deviceLocationInfo.setLatLng(latLng);
					} else {
						deviceLocationInfo = null;
					}

				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				deviceLocationInfo = null; // 数据不完整或经纬度不是数字，不返回半个对象
			}
		}
		return deviceLocationInfo;
	}
}
