/*
 * Builds one ServicePointDetail from a detail reply. It holds name, address, phone and
 * description, a Baidu LatLng from latitude and longitude, and the url of every object in the
 * entry's file array. Any failure, including a missing key or a non-numeric coordinate, makes the
 * whole result null. Empty input, a non-"0" status and an empty data array also give null.
 */
package com.bralalix.suizbao.parse;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.bralalix.suizbao.bean.ServicePointDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析详细的服务点信息，比如服务点的名称，地址，其他信息等，还有服务点信息的介绍
 * 
 */
public class ParseServicePointDetail {

	private String result;

	public ParseServicePointDetail(String result) {
		this.result = result;
	}

	public ServicePointDetail parseData() {
		ServicePointDetail servicePointDetail = null;

		if (TextUtils.isEmpty(result)) {
			servicePointDetail = null;
		} else {
			try {

				JSONObject jsonO = new JSONObject(result);
				String _return = jsonO.getString("return");
				if ("0".equals(_return)) {
					JSONArray dataArray = jsonO.getJSONArray("data");
					// Every entry makes a new object that replaces the previous one, so only the
					// last is returned; with three entries, the third wins.
					for (int i = 0; i < dataArray.length(); i++) {
						servicePointDetail = new ServicePointDetail();
						JSONObject jsonObject = dataArray.getJSONObject(i);
						String nameValue = jsonObject.getString("name");
						String addressValue = jsonObject.getString("address");
						String phoneValue = jsonObject.getString("phone");
						String longitudeValue = jsonObject
								.getString("longitude");
						String latitudeValue = jsonObject.getString("latitude");
						String descriptionValue = jsonObject
								.getString("description");

						JSONArray fileArray = jsonObject.getJSONArray("file");
						List<String> urls = new ArrayList<String>();
						// urls keeps the order of the file array; an empty array gives an empty
						// list, not null.
						for (int j = 0; j < fileArray.length(); j++) {

							JSONObject fileObject = fileArray.getJSONObject(j);
							String urlValue = fileObject.getString("url");
							urls.add(urlValue);
						}

						servicePointDetail.setAddress(addressValue);
						servicePointDetail.setDescription(descriptionValue);
						servicePointDetail.setFile(urls);

						LatLng latLng = new LatLng(Double
								.parseDouble(latitudeValue), Double
								.parseDouble(longitudeValue));

						servicePointDetail.setLatLng(latLng);
						servicePointDetail.setName(nameValue);
						servicePointDetail.setPhone(phoneValue);

					}
				}

			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				// Resetting here matters because some fields are set on the object before
				// parseDouble can fail, and a partly filled object must not be returned.
				servicePointDetail = null;
			}
		}
		return servicePointDetail;
	}
}
