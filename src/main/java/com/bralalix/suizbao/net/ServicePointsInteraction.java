/*
 * Fetches service point data from the vehicle server and turns the JSON replies into positional
 * string lists. getServicePoints asks for one page of points, and getServicePointData asks for one
 * point by snId. Both use a client the caller owns and return the body on HTTP 200, null on
 * another status, or "Exception" on a failure. ParseServicePointsDataFromNet and
 * ParseServicePointData take such bodies. Both hand back empty lists, never null, when the reply
 * carries no usable data.
 */
package com.bralalix.suizbao.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePointsInteraction {
	/**
	 * Holds the last body fetched, and each request method resets it. The parse methods take their
	 * own msg parameter, which hides this field.
	 */
	String msg = null;

	public String getServicePoints(HttpClient httpClient, String currentPage) {
		String url = "http://api.vehicle-server.example:7766/vms/sn_info!listSn.action";
		HttpPost httppost = new HttpPost(url);
		msg = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The page number travels as text, exactly as the caller formatted it.
		params.add(new BasicNameValuePair("page", currentPage));
		try {
			// 把这个正文 添加到 post
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送POST. 并且获得返回
			HttpResponse response = httpClient.execute(httppost);
			// 获取状态码 来判定执行情况
			System.out.println(response.getStatusLine().getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
		return msg;
	}

	public String getServicePointData(HttpClient httpClient, String snId) {
		String url = "http://api.vehicle-server.example:7766/vms/sn_info!findSnById.action";
		HttpPost httppost = new HttpPost(url);
		msg = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("snId", snId));
		try {
			// 把这个正文 添加到 post
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送POST. 并且获得返回
			HttpResponse response = httpClient.execute(httppost);
			// 获取状态码 来判定执行情况
			System.out.println(response.getStatusLine().getStatusCode() + "");
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
		return msg;
	}

	/**
	 * Each inner list is [snId, snLatitude, snLongitude] in that order, all kept as strings.
	 * Example: a data array with two points yields two three-element lists.
	 */
	public ArrayList<ArrayList<String>> ParseServicePointsDataFromNet(
			String msg) {
		ArrayList<ArrayList<String>> ordersData = new ArrayList<ArrayList<String>>();
		try {
			JSONObject jsonObject = new JSONObject(msg);

			String return_str = jsonObject.getString("return");
			// A "1" status takes the empty branch, so the result stays empty; only a "0" status
			// reads data.
			if ("1".endsWith(return_str)) {

			} else if ("0".endsWith(return_str)) {
				JSONArray data_jsonarray = jsonObject.getJSONArray("data");

				// If entry i lacks a key, the JSONException ends the loop, but the lists already
				// added for entries 0 to i-1 are still returned.
				for (int i = 0; i < data_jsonarray.length(); i++) {
					ArrayList<String> datas = new ArrayList<String>();
					JSONObject data_jsonobject = data_jsonarray
							.getJSONObject(i);

					String snId = data_jsonobject.getString("snId");
					String snLatitude = data_jsonobject
							.getString("snLatitude");
					String snLongitude = data_jsonobject
							.getString("snLongitude");
					datas.add(snId);
					datas.add(snLatitude);
					datas.add(snLongitude);
					ordersData.add(datas);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ordersData;

	}

	/**
	 * Returns seven strings in the order snId, snName, snAddress, snLatitude, snLongitude,
	 * snMaster, snPhone; callers index by these positions.
	 */
	public ArrayList<String> ParseServicePointData(String msg) {
		ArrayList<String> datas = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(msg);

			String return_str = jsonObject.getString("return");
			if ("1".endsWith(return_str)) {

			} else if ("0".endsWith(return_str)) {
				JSONObject data_jsonobject = jsonObject.getJSONObject("data");
				String snId = data_jsonobject.getString("snId");
				String snName = data_jsonobject.getString("snName");
				String snAddress = data_jsonobject.getString("snAddress");
				String snLatitude = data_jsonobject.getString("snLatitude");
				String snLongitude = data_jsonobject.getString("snLongitude");
				String snMaster = data_jsonobject.getString("snMaster");
				String snPhone = data_jsonobject.getString("snPhone");
				// All seven reads finish before any add, so a missing key leaves the list empty
				// rather than partly filled.
				datas.add(snId);
				datas.add(snName);
				datas.add(snAddress);
				datas.add(snLatitude);
				datas.add(snLongitude);
				datas.add(snMaster);
				datas.add(snPhone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;

	}
}
