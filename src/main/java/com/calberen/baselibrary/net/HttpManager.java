package com.calberen.baselibrary.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;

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
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT)
					.build();
			httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}

	/**
	 * 执行请求并返回响应; 响应体由调用者读取
	 */
	public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
		return getHttpClient().execute(request);
	}
}
