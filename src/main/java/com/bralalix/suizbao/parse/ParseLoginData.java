/*
 * Decides login success from the server's JSON reply: parseData returns true only when the return
 * field is "0".
 */
package com.bralalix.suizbao.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 解析登陆的数据
 * 
 */
public class ParseLoginData {
	/**
	 * 
	 * 登录服务器返回的数据，服务器返回的是一个json数据
	 * 
	 */
	private String jsonData;
	String msg = "";

	public ParseLoginData(String jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * 通过JSON解析返回的JSON字符串值
	 * 
	 * @return true if-登录成功,false else-登录失败
	 */
	public boolean parseData() {

		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			msg = jsonObject.getString("return");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the JSON is malformed or has no return key, msg keeps its initial "" and the result
		// is false.
		if ("0".equals(msg)) {
			return true;
		} else {
			return false;
		}
	}
}
