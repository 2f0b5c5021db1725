// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: the error handed to
// RequestCallBack.onFailure when a request fails or answers with a non-2xx status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
