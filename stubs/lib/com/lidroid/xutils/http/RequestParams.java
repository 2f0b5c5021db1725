// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams: query-string parameters, which HttpUtils
// appends URL-encoded (UTF-8) to the request URL whatever the method, and body parameters, which it
// sends as a URL-encoded form in a POST's body.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** Returns url with the parameters appended, after "?" or "&" as the url needs. */
	public String appendTo(String url) {
		String query = encode(queryParams);
		return query.isEmpty() ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}

	/** The body parameters as a URL-encoded form, "" when there are none. */
	public String body() {
		return encode(bodyParams);
	}

	private static String encode(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
