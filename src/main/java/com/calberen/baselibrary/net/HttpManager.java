/*
 * Runs HTTP requests on one lazily built Apache HttpClient that the whole process shares. It has a
 * thread-safe connection pool and 20-second timeouts, so any thread may call execute.
 */
package com.calberen.baselibrary.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 执行 HttpUtil 构造的请求(全应用共用一个 HttpClient)
 */
public class HttpManager {

	/**
	 * 连接和读取超时(毫秒)
	 */
	private static final int TIMEOUT = 20000;

	private static HttpClient httpClient;

	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// 平台自带的 org.apache.http.conn.ssl 等类在前, HttpClientBuilder 的 SSL 工厂与之不能共存,
			// 故像 loopj 一样建立
			HttpParams params = new BasicHttpParams();
			// The connect timeout and the read (socket) timeout both use TIMEOUT.
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// ThreadSafeClientConnManager pools connections, which lets concurrent execute calls
			// share this client.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}

	/**
	 * 执行请求并返回响应; 响应体由调用者读取
	 */
	public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
		// The pooled connection is freed only after the response entity has been consumed or
		// closed, so callers must read or close it.
		return getHttpClient().execute(request);
	}
}
