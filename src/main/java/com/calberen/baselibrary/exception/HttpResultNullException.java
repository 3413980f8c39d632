/*
 * Checked exception carrying only a fixed message that the server returned nothing.
 */
package com.calberen.baselibrary.exception;

/**
 * HTTP返回空
 * 
 */
public class HttpResultNullException extends Exception {

	private static final long serialVersionUID = 2963602587407779859L;

	public HttpResultNullException() {
		super("服务器返回空异常");
	}

}
