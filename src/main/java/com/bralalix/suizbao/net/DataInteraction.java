/*
 * Sends form-encoded POST requests for a user's car list and for a device's newest location
 * through an HttpClient the caller supplies, and returns the raw response body. Both public
 * methods build their parameter list and hand it to post. post reports failure in two ways: null
 * for any status other than 200, and the literal string Exception when anything throws. Callers
 * must check both before parsing the body.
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

import com.bralalix.suizbao.utils.URLS;

/**
 * @Description 车辆设备信息的读取类
 */
public class DataInteraction {

	/**
	 * 
	 * 功能描述：从服务器上读取用户名下的车辆列表
	 * @param httpClient
	 * @param phone 用户的手机号
	 * @return 服务器返回的数据
	 */
	public String getUserCarInfos(HttpClient httpClient, String phone) {
		// The phone number is sent under the parameter name usersId.
		HttpPost httppost = new HttpPost(URLS.URL_DEVICE_LIST);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usersId", phone));
		return post(httpClient, httppost, params);
	}

	/**
	 * 
	 * 功能描述：从服务器上读取设备最新的位置
	 * @param httpClient
	 * @param deviceId
	 * @param mapType 坐标类型，比如 "bd"
	 * @return 服务器返回的数据
	 */
	public String getNewestLocationInfos(HttpClient httpClient,
			String deviceId, String mapType) {
		HttpPost httppost = new HttpPost(URLS.URL_LOCATION);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The device id goes out under the parameter name marker.
		params.add(new BasicNameValuePair("marker", deviceId));
		params.add(new BasicNameValuePair("mapType", mapType));
		return post(httpClient, httppost, params);
	}

	/**
	 * The request passed in is changed: its entity is replaced, so each call builds its own
	 * HttpPost.
	 */
	private String post(HttpClient httpClient, HttpPost httppost,
			List<NameValuePair> params) {
		// Stays null when the status is not 200, so no error body reaches the caller.
		String msg = null;
		try {
			// 把这个正文 添加到 post
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送POST. 并且获得返回
			HttpResponse response = httpClient.execute(httppost);
			// 获取状态码 来判定执行情况
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				// 服务器没有声明编码时按 UTF-8 读，车牌里有中文
				msg = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network, encoding and read errors all collapse to this fixed string; the stack trace
			// only goes to the log.
			return "Exception";
		}
		return msg;
	}
}
