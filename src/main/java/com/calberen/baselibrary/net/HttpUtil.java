/*
 * Sends GET and POST requests through HttpManager and returns the body of a status-200 reply as a
 * string or a byte array. Each public entry point stores the caller's Context in a static field,
 * builds an HttpGet or HttpPost with a form, string or chunked binary body, and passes it to
 * getRespose. getRespose executes the request and maps failures onto the library's three exception
 * types. A direct call to getRespose therefore uses whichever Context the most recent entry-point
 * call stored.
 */
package com.calberen.baselibrary.net;

import android.content.Context;
import android.util.Log;

import com.calberen.baselibrary.exception.HttpConnctionException;
import com.calberen.baselibrary.exception.HttpServerPathErrorException;
import com.calberen.baselibrary.exception.HttpTimeoutException;
import com.calberen.baselibrary.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Http通道方法
 */
public class HttpUtil {
	/**
	 * Read only by getRespose; all five methods that take a Context parameter write it here first.
	 */
	private static Context context;

	/**
	 * 以get方式访问HTTP
	 * 
	 * @param strUrl
	 *            访问路径
	 * @return Json格式的服务器端返回信息
	 * @throws HttpConnctionException
	 */
	public static String getResponseForGet(String strUrl, Context context)
			throws HttpConnctionException, HttpServerPathErrorException, HttpTimeoutException {
		// Must come before getRespose, which takes the Context from the static field rather than
		// from a parameter.
		HttpUtil.context = context;
		HttpGet httpRequest = new HttpGet(strUrl);
		return getRespose(httpRequest);
	}

	/**
	 * @Description: 以post方式访问HTTP
	 * @param market_uri
	 *            访问路径
	 * @param nameValuePairs
	 *            参数集
	 * @return Json格式的服务端返回信息
	 * @throws HttpConnctionException
	 */
	public static String getResponseForPost(String market_uri, List<NameValuePair> nameValuePairs, Context context)
			throws HttpConnctionException, HttpServerPathErrorException, HttpTimeoutException {
		// A null or empty address returns null without sending anything, so callers must handle
		// null as well as the exceptions.
		if (market_uri == null || "".equals(market_uri)) {
			return null;
		}
		HttpUtil.context = context;
		HttpPost request = new HttpPost(market_uri);
		String respose = null;
		try {
			if (nameValuePairs != null) {
				// Encodes the pairs as a UTF-8 form-urlencoded body; with null pairs the POST goes
				// out with no body.
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			respose = getRespose(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			request.addHeader("Accept", "application/json");
			request.addHeader("Content-Type", "application/json");
			request.addHeader("charset", "UTF-8");
		}
		// Stays null if building the form entity failed, because getRespose is then never reached.
		return respose;
	}

	/**
	 * @Description: 以post方式访问HTTP
	 * @param market_uri
	 *            访问路径
	 * @param body
	 *            传递数据
	 * @return Json格式的服务端返回信息
	 * @throws HttpConnctionException
	 */
	public static String getResponseForPost(String market_uri, String body, Context context)
			throws HttpConnctionException, HttpServerPathErrorException, HttpTimeoutException {
		if (market_uri == null || "".equals(market_uri)) {
			return null;
		}
		HttpUtil.context = context;
		HttpPost request = new HttpPost(market_uri);
		if (body != null) {
			try {
				// Encodes the body as UTF-8; a null body still sends the POST, with the JSON
				// headers below but no entity.
				StringEntity entity = new StringEntity(body, "UTF-8");
				request.setEntity(entity);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		// Added whether or not a body was set.
		request.addHeader("Accept", "application/json");
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "UTF-8");
		return getRespose(request);
	}

	/**
	 * 以HTTP方式访问服务器，并返回服务器信息,容易出现连接异常(未连接上网络，网络超时，服务器地址有误,或服务器异常)
	 * 
	 * @param request
	 * @return Json格式的服务端返回信息
	 * @throws HttpConnctionException
	 */
	public static String getRespose(HttpUriRequest request) throws HttpConnctionException,
			HttpServerPathErrorException, HttpTimeoutException {

		String respose;
		try {
			// ClientProtocolException becomes HttpTimeoutException, and any other IOException,
			// including one thrown while reading the body, becomes HttpServerPathErrorException.
			HttpResponse httpResponse = HttpManager.execute(context, request);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Log.v("HttpUrl", request.getURI().toString());
			Log.v("HttpResponseCode", responseCode + "");
			// Only exactly 200 counts as success; other 2xx codes such as 204 also throw.
			if (200 == responseCode) {
				// Decodes with the charset the entity declares, and HttpClient falls back to
				// ISO-8859-1 when none is declared.
				respose = EntityUtils.toString(httpResponse.getEntity());
			} else {
				// The reply is read to its end so that its connection goes back to HttpManager's pool.
				EntityUtils.consume(httpResponse.getEntity());
				throw new HttpConnctionException();
			}
			// Whatever StringUtils.isNotNull rejects is replaced by the literal four-letter text
			// "null", so callers compare against that string.
			if (!StringUtils.isNotNull(respose)) {
				respose = "null";
			}
		} catch (ClientProtocolException e) {
			throw new HttpTimeoutException();
		} catch (IOException e) {
			throw new HttpServerPathErrorException();
		}
		return respose;
	}

	/**
	 * 以post方式发送二进制数据到服务器，并返回服务器信息,容易出现连接异常(未连接上网络，网络超时，服务器地址有误,或服务器异常)
	 * 
	 * @param market_uri
	 *            访问路径
	 * @param bytes
	 *            发送的数据
	 * @return Json格式的服务端返回信息
	 * @throws HttpConnctionException
	 */
	public static String getResposeForPostStream(String market_uri, byte[] bytes, Context context)
			throws HttpConnctionException, HttpServerPathErrorException, HttpTimeoutException {
		if (market_uri == null || "".equals(market_uri)) {
			return null;
		}
		HttpUtil.context = context;
		HttpPost httpPost = new HttpPost(market_uri);
		// A null array throws NullPointerException here, before any request is made.
		InputStream input = new ByteArrayInputStream(bytes);
		// A length of -1 marks the length as unknown; with setChunked the body is sent in chunks
		// instead of with a Content-Length.
		InputStreamEntity reqEntity = new InputStreamEntity(input, -1);
		reqEntity.setContentType("binary/octet-stream");
		reqEntity.setChunked(true);
		httpPost.setEntity(reqEntity);

		return getRespose(httpPost);
	}

	/**
	 * @Description: 以get方式访问HTTP, 下载文件
	 * @param market_uri
	 *            访问路径
	 * @return 返回文件
	 * @throws HttpConnctionException
	 */
	public static byte[] getStreamForGet(String market_uri, Context context) throws HttpServerPathErrorException,
			HttpConnctionException, HttpTimeoutException {
		if (market_uri == null || "".equals(market_uri)) {
			return null;
		}
		HttpUtil.context = context;
		byte[] respose = null;
		HttpGet request = new HttpGet(market_uri);
		try {
			// Uses the same status check and exception mapping as getRespose, but returns the raw
			// bytes with no "null" substitution.
			HttpResponse httpResponse = HttpManager.execute(context, request);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Log.v("HttpUrl", request.getURI().toString());
			Log.v("HttpResponseCode", responseCode + "");
			if (200 == responseCode) {
				respose = EntityUtils.toByteArray(httpResponse.getEntity());
			} else {
				EntityUtils.consume(httpResponse.getEntity());
				throw new HttpConnctionException();
			}
		} catch (ClientProtocolException e) {
			throw new HttpTimeoutException();
		} catch (IOException e) {
			throw new HttpServerPathErrorException();
		}
		return respose;
	}
}
