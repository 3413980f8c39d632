/*
 * Checked exception with a fixed timeout message; HttpUtil throws it on ClientProtocolException.
 */
package com.calberen.baselibrary.exception;

/**
 * HTTP 连接超时
 * 
 */
public class HttpTimeoutException extends Exception {

	private static final long serialVersionUID = -4538937405529582291L;

	public HttpTimeoutException() {
		super("连接超时");
	}

}
