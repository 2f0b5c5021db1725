/*
 * Parses the device-list reply given to the constructor into DeviceInfo objects, one per data
 * entry. It copies plate, device id, model, GPS time, status and locate type as strings. parseData
 * builds a fresh list on every call.
 */
package com.bralalix.suizbao.parse;

import android.text.TextUtils;

import com.bralalix.suizbao.bean.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 解析设备列表信息
 * 
 */
public class ParseDeviceList {
	/**
	 * 
	 * 服务器返回的设备列表数据，从这个里面解析
	 */
	private String result;

	public ParseDeviceList(String result) {
		this.result = result;
	}

	/**
	 * 通过JSON加载设备列表
	 * 
	 * @return 设备列表，结果为空时返回null
	 */
	public ArrayList<DeviceInfo> parseData() {
		ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		// Empty or null input returns null, while a non-"0" status returns an empty list, so
		// callers must check for both.
		if (TextUtils.isEmpty(result)) {
			devices = null;
		} else {
			try {
				JSONObject jsonO = new JSONObject(result);// 解析服务器返回信息
				String _return = jsonO.getString("return");// 取得服务器返回信息里的状态码

				if ("0".equals(_return)) {// 当状态码返回值是“0”时，获取设备信息
					JSONArray dataArray = jsonO.getJSONArray("data");
					// 通过JSON加载设备信息
					for (int i = 0; i < dataArray.length(); i++) {
						DeviceInfo deviceInfo = new DeviceInfo();
						JSONObject jsonObject = dataArray.getJSONObject(i);

						String ciPlate = jsonObject.getString("ciPlate");
						String ciDevid = jsonObject.getString("ciDevid");
						String ciModle = jsonObject.getString("ciModle");
						String gpsTime = jsonObject.getString("gpsTime");
						String status = jsonObject.getString("status");
						String locateType = jsonObject.getString("locateType");

						// The ciModle value is stored through setCdModle.
						deviceInfo.setCdModle(ciModle);
						deviceInfo.setCiDevid(ciDevid);
						deviceInfo.setCiPlate(ciPlate);
						deviceInfo.setGpsTime(gpsTime);
						deviceInfo.setStatus(status);
						deviceInfo.setLocateType(locateType);

						devices.add(deviceInfo);
					}
				}

			} catch (JSONException e) {
				// An entry missing a key ends the loop; devices added before it are kept and
				// returned.
				e.printStackTrace();
			}
		}
		return devices;
	}
}
