/*
 * Checked exception with a fixed server-address-error message; HttpUtil throws it on IOException.
 */
package com.calberen.baselibrary.exception;

/**
 * HTTP 服务器错误异常
 * 
 */
public class HttpServerPathErrorException extends Exception {

	private static final long serialVersionUID = -5141070421980402333L;

	public HttpServerPathErrorException() {
		super("服务器地址出错");
	}

}
