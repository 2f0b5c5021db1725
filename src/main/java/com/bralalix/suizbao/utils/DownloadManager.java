/*
 * Downloads a URL into a file on external storage named after the URL's last path segment. Bytes
 * read so far are reported to a ProgressDialog as they arrive. Streams and the connection are
 * closed on every path out.
 */
package com.bralalix.suizbao.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 SD 卡根目录
 */
public class DownloadManager {

	/**
	 * 取地址最后一个 "/" 之后的部分作为文件名
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 下载 url 指向的文件，保存为 SD 卡根目录下的 getFileName(url)，并在 pd 上显示进度。
	 * 在子线程里调用。
	 * 
	 * @return 文件完整下载下来时为 true，出错或没有下完时为 false
	 */
	public static boolean download(String url, ProgressDialog pd) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			// Any other status returns false before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// 服务器不给长度时为 -1，这时不设置最大值，也不比较长度
			int total = conn.getContentLength();
			if (total > 0) {
				pd.setMax(total);
			}
			is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					getFileName(url));
			// An existing file of the same name is overwritten.
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int process = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				process += len;
				// The running byte count, on the same scale as the max taken from the content
				// length.
				pd.setProgress(process);
			}
			fos.flush();
			// With a known length every byte must arrive: 1000 expected and 900 read gives false.
			return total < 0 || process == total;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Output closes before input; a failing close is logged, and disconnect still runs
			// because it sits outside this try.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
