/*
 * Sends electronic fence settings to the fence server as UTF-8 form posts and reads them back.
 * uploadFenceData and uploadSquareFenceData each build their own DefaultHttpClient and shut its
 * connection manager down once a response has arrived. getFenceInfoFromNetwork uses a client the
 * caller owns and leaves it open. All three reset the shared msg field first, then return the
 * response body on HTTP 200, null on any other status, and the literal "Exception" when building
 * or sending the request throws. Both uploads post to the same action and differ only in which
 * positional fields they send.
 */
package com.bralalix.suizbao.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * @Description 电子围栏信息存取的类
 */
public class FenceDataInteraction {
	/**
	 * Base address that every action path in this class is appended to.
	 */
	private String userServerUrl = "http://app.fence-server.example:8880/";
	/** 服务器数据返回 */
	String msg = null;

	/**
	 * 
	 * 功能描述：向服务器上传电子围栏信息
	 * @param FenceInfo
	 * @return 服务器返回的数据
	 */
	public String uploadFenceData(ArrayList<String> FenceInfo) {
		// Cleared so that a non-200 reply returns null rather than the body of an earlier call on
		// this instance.
		msg = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(userServerUrl + "ef_info!SetEf.action");
		// 创建 POST 正文
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// FenceInfo is read by position and must hold at least ten entries. A shorter list throws
		// IndexOutOfBoundsException here, outside the try, so it reaches the caller instead of
		// becoming "Exception". Entries 6 to 8 go out as ef_po_lng, ef_po_lat and ef_radius.
		params.add(new BasicNameValuePair("ef_device_id", FenceInfo.get(0)));
		params.add(new BasicNameValuePair("ef_order", FenceInfo.get(1)));
		params.add(new BasicNameValuePair("ef_type", FenceInfo.get(2)));
		params.add(new BasicNameValuePair("ef_startime", FenceInfo.get(3)));
		params.add(new BasicNameValuePair("ef_duration", FenceInfo.get(4)));
		params.add(new BasicNameValuePair("ef_repeat", FenceInfo.get(5)));
		params.add(new BasicNameValuePair("ef_po_lng", FenceInfo.get(6)));
		params.add(new BasicNameValuePair("ef_po_lat", FenceInfo.get(7)));
		params.add(new BasicNameValuePair("ef_radius", FenceInfo.get(8)));
		params.add(new BasicNameValuePair("ef_enable", FenceInfo.get(9)));
		try {
			// 把这个正文 添加到 post
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送POST. 并且获得返回
			HttpResponse response = httpClient.execute(httppost);
			// 获取状态码 来判定执行情况
			System.out.println("responseCode:"
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity());
			}
			// Reached after any response, 200 or not; the client is local to this call, so nothing
			// else uses it afterwards.
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
		return msg;
	}
	
	/**
	 * Builds the same request as uploadFenceData but needs at least eleven entries. Indexes 8 and
	 * 9 go out as a second point (ef_ps_lng, ef_ps_lat) in place of ef_radius, and ef_enable moves
	 * from index 9 to index 10. Index errors escape uncaught here too.
	 */
	public String uploadSquareFenceData(ArrayList<String> FenceInfo) {
		msg = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(userServerUrl + "ef_info!SetEf.action");
		// 创建 POST 正文
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ef_device_id", FenceInfo.get(0)));
		params.add(new BasicNameValuePair("ef_order", FenceInfo.get(1)));
		params.add(new BasicNameValuePair("ef_type", FenceInfo.get(2)));
		params.add(new BasicNameValuePair("ef_startime", FenceInfo.get(3)));
		params.add(new BasicNameValuePair("ef_duration", FenceInfo.get(4)));
		params.add(new BasicNameValuePair("ef_repeat", FenceInfo.get(5)));
		params.add(new BasicNameValuePair("ef_po_lng", FenceInfo.get(6)));
		params.add(new BasicNameValuePair("ef_po_lat", FenceInfo.get(7)));
		params.add(new BasicNameValuePair("ef_ps_lng", FenceInfo.get(8)));
		params.add(new BasicNameValuePair("ef_ps_lat", FenceInfo.get(9)));
		params.add(new BasicNameValuePair("ef_enable", FenceInfo.get(10)));
		try {
			// 把这个正文 添加到 post
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送POST. 并且获得返回
			HttpResponse response = httpClient.execute(httppost);
			// 获取状态码 来判定执行情况
			System.out.println("responseCode:"
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity());
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
		return msg;
	}

	/**
	 * 
	 * 功能描述：从服务器上读取电子围栏信息
	 * @param httpClient
	 * @param deviceId
	 * @return 服务器返回的数据
	 */
	public String getFenceInfoFromNetwork(HttpClient httpClient,String deviceId) {
		// The caller's httpClient is never shut down here, so it stays usable for further
		// requests.
		msg = null;
		// The device id goes under efDeviceId here, unlike the ef_device_id key the uploads use.
		HttpPost httppost = new HttpPost(userServerUrl + "ef_andr!execute.action");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("efDeviceId",deviceId));
		try {
			// 把这个正文 添加到 post
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送POST. 并且获得返回
			HttpResponse response = httpClient.execute(httppost);
			// 获取状态码 来判定执行情况
			System.out.println(response.getStatusLine().getStatusCode()+"");
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				msg = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
		return msg;
	}
}
