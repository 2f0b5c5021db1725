/*
 * Updates a device's record on the vehicle server by posting plate, device id and user id through
 * a client the caller supplies. modifyDeviceName returns the response body on HTTP 200, an empty
 * string on any other status, and "Exception" when the request fails, so callers tell the three
 * outcomes apart by the returned text.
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

/**
 * @Description 用户信息操作类，比如修改设备信息等
 */
public class UserInfoDataInteraction {
	/**
	 * Starts empty and is overwritten only on a 200 reply; the other paths return directly without
	 * reading it.
	 */
	String msg = "";

	private String userServerUrl = "http://api.vehicle-server.example:7766/vms/";

	/**
	 * 
	 * 功能描述：从服务器上修改设备信息
	 * @param httpClient
	 * @param ciPlate
	 * @param ciDevid
	 * @param ciUserid
	 * @return 服务器返回的数据
	 */
	public String modifyDeviceName(HttpClient httpClient, String ciPlate,
			String ciDevid, String ciUserid) {
		HttpPost httppost = new HttpPost(userServerUrl
				+ "sys_car!updateCarA.action");
		// 创建 POST 正文
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("ciPlate", ciPlate));
		params.add(new BasicNameValuePair("ciDevid", ciDevid));
		params.add(new BasicNameValuePair("ciUserid", ciUserid));
		try {
			// 把这个正文 添加到 post
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送POST. 并且获得返回
			HttpResponse response = httpClient.execute(httppost);
			// 获取状态码 来判定执行情况
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity());
			} else {
				// A non-200 status returns "" here, whereas the fence and service point request
				// methods return null in that case.
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
		return msg;
	}

}
