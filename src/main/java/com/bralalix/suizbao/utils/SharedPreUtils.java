/*
 * Wraps one private SharedPreferences file for string reads and writes.
 */
package com.bralalix.suizbao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写用户信息文件（Constant.USER_INFO）里的字符串
 */
public class SharedPreUtils {
	private SharedPreferences sharedPreferences;

	public SharedPreUtils(Context context) {
		// Every instance opens the same named file, so values written through one are seen by all
		// the others.
		sharedPreferences = context.getSharedPreferences(Constant.USER_INFO,
				Context.MODE_PRIVATE);
	}

	/**
	 * 取出 key 对应的值，没有时返回 defValue
	 */
	public String getShareValueByKey(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * 保存 key 对应的值，commit 之后其他页面马上就能读到
	 */
	public void setShareByKeyAndValue(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread before it returns.
		editor.commit();
	}
}
