package com.calberen.baselibrary.exception;

/**
 * HTTP 异常
 * 
 */
public class HttpConnctionException extends Exception {

	private static final long serialVersionUID = -2773934384572510218L;

	public HttpConnctionException() {
		// Fixed message only; no cause or detail is attached.
		// Thrown by HttpUtil for any status other than 200, and the status code is not kept.
		super("连接异常");
	}

}
