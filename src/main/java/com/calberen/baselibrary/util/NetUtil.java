/*
 * Checks connectivity two ways: whether the device reports an active connected network, and
 * whether a URL answers an HTTP request within 5 seconds.
 */
package com.calberen.baselibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class NetUtil {

	/**
	 * 连接超时(毫秒)
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	/**
	 * 服务器地址能否连上(有 HTTP 应答即可, 不论状态码)
	 */
	public static boolean checkURL(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode returns -1 when the reply is not valid HTTP, so any real status, 404
			// included, counts as reachable.
			return conn.getResponseCode() > 0;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
