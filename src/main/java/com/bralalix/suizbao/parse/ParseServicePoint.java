/*
 * Parses the service-point list reply passed to the constructor into ServicePoint objects. Each
 * object holds id, name, address, distance, url and alliance as strings. Results follow the same
 * pattern as ParseDeviceList: null for empty input, an empty list for a non-"0" status, and a
 * partial list when an entry lacks a key.
 */
package com.bralalix.suizbao.parse;

import android.text.TextUtils;

import com.bralalix.suizbao.bean.ServicePoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务点信息，比如服务点的名称，地址，其他信息等
 * 
 */
public class ParseServicePoint {

	private String result;

	public ParseServicePoint(String result) {
		this.result = result;
	}

	public ArrayList<ServicePoint> parseData() {
		ArrayList<ServicePoint> Points = new ArrayList<ServicePoint>();
		if (TextUtils.isEmpty(result)) {
			Points = null;
		} else {
			try {

				JSONObject jsonO = new JSONObject(result);
				String _return = jsonO.getString("return");
				if ("0".equals(_return)) {
					JSONArray dataArray = jsonO.getJSONArray("data");
					// Each entry is fully read before its object is added, so a missing key in
					// entry i keeps entries 0 to i-1 and drops entry i.
					for (int i = 0; i < dataArray.length(); i++) {
						ServicePoint servicePoint = new ServicePoint();
						JSONObject jsonObject = dataArray.getJSONObject(i);
						String idValue = jsonObject.getString("id");
						String nameValue = jsonObject.getString("name");
						String addressValue = jsonObject.getString("address");
						// Distance stays text; no number parsing happens here, so its unit and
						// format are whatever the reply holds.
						String distanceValue = jsonObject.getString("distance");
						String urlValue = jsonObject.getString("url");
						String alliance = jsonObject.getString("alliance");

						servicePoint.setAddress(addressValue);
						servicePoint.setDistance(distanceValue);
						servicePoint.setId(idValue);
						servicePoint.setName(nameValue);
						servicePoint.setUrl(urlValue);
						servicePoint.setAlliance(alliance);

						Points.add(servicePoint);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Points;
	}
}
