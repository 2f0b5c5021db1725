/*
 * Turns the server's track-history reply into a list of DeviceHistoryInfo points, one per entry of
 * data, in the order the server sent them. Each point keeps its text fields as strings and
 * combines gpsLatitude and gpsLongitde into a Baidu LatLng.
 */
package com.bralalix.suizbao.parse;

import com.baidu.mapapi.model.LatLng;
import com.bralalix.suizbao.bean.DeviceHistoryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析设备历史信息，主要是用来解析设备的轨迹的
 * 
 */
public class ParseDeviceHistoryInfo {
	/**
	 * 
	 * 解析服务器返回的结果，
	 * 
	 * @param result
	 * @return 设备历史信息的列表
	 */
	public ArrayList<DeviceHistoryInfo> parse(String result) {
		ArrayList<DeviceHistoryInfo> historyInfos = new ArrayList<DeviceHistoryInfo>();
		try {
			JSONObject jsonO = new JSONObject(result);// 解析服务器返回信息
			// Any status other than "0" skips parsing and yields an empty list, not null.
			String _return = jsonO.getString("return");// 取得服务器返回信息里的状态码

			if ("0".equals(_return)) {// 当状态码返回值是“0”时，解析历史信息
				JSONArray dataArray = jsonO.getJSONArray("data");
				// 通过JSON加载设备信息
				for (int i = 0; i < dataArray.length(); i++) {
					DeviceHistoryInfo historyInfo = new DeviceHistoryInfo();
					JSONObject jsonObject = dataArray.getJSONObject(i);

					historyInfo.setGpsTime(jsonObject.getString("gpsTime"));
					historyInfo.setDeviceid(jsonObject.getString("deviceId"));
					historyInfo.setDevSignal(jsonObject.getString("devSignal"));
					historyInfo.setDirection(jsonObject.getString("direction"));
					historyInfo.setSpeed(jsonObject.getString("speed"));
					historyInfo.setStatus(jsonObject.getString("status"));
					String gpsLatitude = jsonObject.getString("gpsLatitude");
					String gpsLongitde = jsonObject.getString("gpsLongitde");

					// LatLng takes latitude first. A non-numeric coordinate throws
					// NumberFormatException, which the catch below does not handle, so it reaches
					// the caller.
					LatLng latlng = new LatLng(Double.parseDouble(gpsLatitude),
							Double.parseDouble(gpsLongitde));
					historyInfo.setLatLng(latlng);
					historyInfos.add(historyInfo);
				}
			}

		} catch (JSONException e) {
			// A missing key stops the loop, but points parsed before it stay in the returned list.
			e.printStackTrace();
		}

		return historyInfos;
	}
}
