/*
 * Sends the app's GET and POST requests through one shared loopj AsyncHttpClient using static
 * helpers. Every helper except updatePost first checks that the network is available; when it is
 * not, it shows a toast and sends nothing. The progress-showing overloads wrap the caller's
 * handler in a delegating handler. That handler opens a Loading view in onStart, closes it in
 * onFinish, and forwards every other callback to the caller, sharing one static loading field.
 * Requests run on a fixed pool of five threads, and the pool's submit keeps each request
 * referenced in running until the main thread has handled its reply.
 */
package com.drataza.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.drataza.ui.Loading;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.NetUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONObject;

public class D7HttpClient {

	/**
	 * The single client shared by every helper. Its pool and 15-second timeout are set in the
	 * static block, so they apply before any helper can send.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/** Requests whose replies the main thread has not handled yet. */
	private static Set<Runnable> running = Collections.synchronizedSet(new HashSet<Runnable>());

	// loopj holds a response handler only weakly once its request has run, so a collection could
	// drop the reply: each request (which holds its handler) is kept until the main thread has
	// handled what it sent.
	private static ThreadPoolExecutor cacheThreadPool = new ThreadPoolExecutor(5, 5, 0L,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
		// Only work given through submit(Runnable) is tracked this way; execute() on this pool
		// bypasses the override. With core and maximum both five and an unbounded queue, at most
		// five requests run at once and the rest wait.
		@Override
		public Future<?> submit(final Runnable request) {
			// Added before queuing, so the request stays referenced even while it waits behind
			// other requests in the queue.
			running.add(request);
			return super.submit(new Runnable() {
				public void run() {
					request.run();
					// Messages posted without delay to one looper are handled in posting order.
					// The removal therefore runs after any replies the request posted to the main
					// looper while it ran.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							running.remove(request);
						}
					});
				}
			});
		}
	};
	static {
		client.setThreadPool(cacheThreadPool);
		// 15000 ms, so a request that stalls fails with a timeout after 15 seconds.
		client.setTimeout(15000);

	}

	/**
	 * Holds the Loading opened by the most recent onStart among the progress-showing requests.
	 * Each onFinish closes whatever it holds at that moment, and the field is never cleared.
	 */
	private static Loading loading;

	/**
	 * 不显示进度条
	 */
	public static void get(String urlString, Context context,
			RequestParams params, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
	{
		// When offline, the handler gets no callback at all: no onStart, onFinish or onFailure.
		// Callers must not wait for one.
		if (!NetUtil.isNetworkAvailable(context)) {
			DialogAlertUtil.showToast(context, "网络连接不可用，请检查");
		} else {

			// The caller's handler goes straight to the client, so no loading view is shown.
			client.get(urlString, params, res);
		}

	}

	/**
	 * 显示进度条
	 * 
	 * @param context
	 *            上下文
	 * @param view
	 *            加载显示的view
	 * @param urlString
	 * @param params
	 * @param res
	 */
	public static void get(final Context context, final View view, String urlString,
			RequestParams params, final JsonHttpResponseHandler res)
	{

		if (!NetUtil.isNetworkAvailable(context)) {
			DialogAlertUtil.showToast(context, "网络连接不可用，请检查");
		} else {

			// Each override passes its arguments unchanged to res, so res sees the same callbacks
			// it would get if passed directly, with the loading view wrapped around them.
			client.get(urlString, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONArray response) {
					res.onSuccess(response);
				}

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONArray response) {

					res.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onSuccess(int statusCode,
						JSONArray response) {

					res.onSuccess(statusCode, response);
				}

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {

					res.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, String responseBody) {

					res.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onSuccess(int statusCode,
						JSONObject response) {

					res.onSuccess(statusCode, response);
				}

				@Override
				public void onSuccess(JSONObject response) {

					res.onSuccess(response);
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONArray errorResponse) {

					res.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(Throwable e,
						JSONArray errorResponse) {

					res.onFailure(e, errorResponse);
				}

				@Override
				public void onStart() {

					// The Loading is stored in the shared field before it opens, so that onFinish
					// can find it. res.onStart runs only after the view is showing.
					loading = Loading.getLoading(context, view);
					loading.openLoading();
					res.onStart();

				}

				@Override
				public void onFinish() {
					// Closes the Loading in the shared field and then lets res finish. The field
					// is read at finish time, not captured at start.
					loading.closeLoading();
					res.onFinish();
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {

					res.onFailure(e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseBody,
						Throwable e) {
					res.onFailure(statusCode, headers, responseBody, e);

				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e, JSONObject errorResponse) {

					res.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode,
						Throwable e, JSONArray errorResponse) {

					res.onFailure(statusCode, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode,
						Throwable e, JSONObject errorResponse) {

					res.onFailure(statusCode, e, errorResponse);
				}

			});
		}

	}

	/**
	 * 显示进度条
	 * 
	 * @param urlString
	 * @param res
	 */
	public static void get(final Context context, final View view, String urlString,
			RequestParams params, final AsyncHttpResponseHandler res) {
		if (!NetUtil.isNetworkAvailable(context)) {
			DialogAlertUtil.showToast(context, "网络连接不可用，请检查");
		} else {
			// Same wrapping as the JSON overload, but for raw byte and string callbacks.
			client.get(urlString, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

					loading = Loading.getLoading(context, view);
					loading.openLoading();
					res.onStart();
				}

				@Override
				public void onFinish() {
					loading.closeLoading();
					res.onFinish();
				}

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] responseBody) {
					res.onSuccess(statusCode, headers, responseBody);

				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] responseBody,
						Throwable error) {
					res.onFailure(statusCode, headers, responseBody, error);

				}

				// The deprecated string overloads are forwarded as well, so callers that override
				// older signatures still receive their callbacks.
				@Override
				@Deprecated
				public void onFailure(int statusCode,
						Header[] headers, Throwable error, String content) {
					res.onFailure(statusCode, headers, error, content);

				}

				@Override
				public void onSuccess(String content) {
					res.onSuccess(content);
				}

				@Override
				@Deprecated
				public void onSuccess(int statusCode,
						Header[] headers, String content) {
					res.onSuccess(statusCode, headers, content);
				}

				@Override
				@Deprecated
				public void onSuccess(int statusCode, String content) {
					res.onSuccess(statusCode, content);
				}

				@Override
				@Deprecated
				public void onFailure(Throwable error) {
					res.onFailure(error);
				}

				@Override
				@Deprecated
				public void onFailure(Throwable error, String content) {
					res.onFailure(error, content);

				}

				@Override
				@Deprecated
				public void onFailure(int statusCode, Throwable error,
						String content) {
					res.onFailure(statusCode, error, content);

				}

			});
		}
	}

	/**
	 * Unlike post, this sends without the network check and without a loading view. Passing
	 * context lets loopj associate the request with it.
	 */
	public static void updatePost(Context context, String urlString,
			RequestParams params, AsyncHttpResponseHandler res) { 
		client.post(context, urlString, params, res);
	} 
	
	/**
	 * 不显示进度条
	 * 
	 * @param urlString
	 * @param params
	 * @param res
	 */
	public static void post(Context context, String urlString,
			RequestParams params, AsyncHttpResponseHandler res) { 
		// Same offline rule as get: a toast is shown and the handler gets no callback.
		if (!NetUtil.isNetworkAvailable(context)) {
			DialogAlertUtil.showToast(context, "网络连接不可用，请检查");
		} else {
			client.post(context, urlString, params, res);
		}
	}

	/**
	 * 
	 * 显示进度条
	 * 
	 * @param context
	 *            上下文
	 * @param view
	 *            加载显示View
	 * 
	 * @param urlString
	 * @param params
	 * @param res
	 */
	public static void post(final Context context, final View view, String urlString,
			RequestParams params, final AsyncHttpResponseHandler res) {
		if (!NetUtil.isNetworkAvailable(context)) {
			DialogAlertUtil.showToast(context, "网络连接不可用，请检查");
		} else {
			// POST counterpart of the progress-showing byte handler. It opens and closes the
			// shared Loading around the caller's callbacks.
			client.post(context, urlString, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {

							loading = Loading.getLoading(context, view);
							
							loading.openLoading();
							res.onStart();
						}

						@Override
						public void onFinish() {
							loading.closeLoading();
							res.onFinish();
						}

						// Retries stay inside this wrapper; res is never told about them.
						@Override
						public void onRetry() {
							super.onRetry();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {

							res.onSuccess(statusCode, headers, responseBody);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							// The library has already made its retries (onRetry only tells of one): the
							// failure is final and goes to the caller.
							if (error.getClass().getName()
									.equals(NoHttpResponseException.class.getName())) {
								// The comparison is by exact class name, so a subclass of
								// NoHttpResponseException does not match. The base onRetry is
								// called, and the failure is forwarded to res in both cases.
								super.onRetry();
							}
							res.onFailure(statusCode, headers, responseBody,
									error);
						}

						@Override
						@Deprecated
						public void onFailure(int statusCode,
								Header[] headers, Throwable error,
								String content) {
							res.onFailure(statusCode, headers, error, content);
						}

						@Override
						@Deprecated
						public void onSuccess(String content) {
							res.onSuccess(content);
						}

						@Override
						@Deprecated
						public void onSuccess(int statusCode,
								Header[] headers, String content) {
							res.onSuccess(statusCode, headers, content);
						}

						@Override
						@Deprecated
						public void onSuccess(int statusCode, String content) {
							res.onSuccess(statusCode, content);
						}

						@Override
						@Deprecated
						public void onFailure(Throwable error, String content) {
							if (error.getClass().getName()
									.equals(NoHttpResponseException.class.getName())) {
								// In this overload, a NoHttpResponseException is not forwarded, so
								// res receives nothing through this signature for that error.
								// Every other error reaches res.onFailure.
								super.onRetry();
							} else {
								res.onFailure(error, content);
							}
						}

						@Override
						@Deprecated
						public void onFailure(Throwable error) {

							res.onFailure(error);
						}

						@Override
						@Deprecated
						public void onFailure(int statusCode, Throwable error,
								String content) {
							res.onFailure(statusCode, error, content);

						}

					});
		}
	}

	/**
	 * 显示进度条
	 */
	public static void post(final Context context,final  View view, String urlString,
			RequestParams params, final JsonHttpResponseHandler res) {
		if (!NetUtil.isNetworkAvailable(context)) {
			DialogAlertUtil.showToast(context, "网络连接不可用，请检查");
		} else {
			client.post(context, urlString, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {

							loading = Loading.getLoading(context, view);
							loading.openLoading();
							res.onStart();


						}

						@Override
						public void onFinish() {
							// Guards the case where no Loading has been stored yet, such as an
							// onFinish that arrives before any progress-showing onStart has run.
							if(loading!=null){
								loading.closeLoading();
							}
							res.onFinish();

						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							res.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onSuccess(JSONArray response) {
							res.onSuccess(response);
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONArray response) {
							res.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseBody) {
							res.onSuccess(statusCode, headers, responseBody);
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							res.onSuccess(statusCode, response);
						}

						@Override
						public void onSuccess(int statusCode,
								JSONArray response) {
							res.onSuccess(statusCode, response);
						}

						@Override
						public void onSuccess(JSONObject response) {
							res.onSuccess(response);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable e,
								JSONArray errorResponse) {
							res.onFailure(statusCode, headers, e, errorResponse);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseBody,
								Throwable e) {
							// res hears of the failure first, and then the user feedback follows.
							// This is the only callback in the class that shows an error toast,
							// through showExceptionMsg.
							res.onFailure(statusCode, headers, responseBody, e);
							if (e.getClass().getName()
									.equals(NoHttpResponseException.class.getName())) {
								// A NoHttpResponseException (exact class) triggers only the base
								// onRetry and no toast. Any other error falls through to
								// showExceptionMsg.
								super.onRetry();
							} else {

								showExceptionMsg(context, e);
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable e,
								JSONObject errorResponse) {

							res.onFailure(statusCode, headers, e, errorResponse);
						}

						@Override
						public void onFailure(Throwable e, JSONArray errorResponse) {

							res.onFailure(e, errorResponse);
						}

						@Override
						public void onFailure(int statusCode,
								Throwable e, JSONArray errorResponse) {

							res.onFailure(statusCode, e, errorResponse);
						}

						@Override
						public void onFailure(int statusCode,
								Throwable e, JSONObject errorResponse) {

							res.onFailure(statusCode, e, errorResponse);
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {

							res.onFailure(e, errorResponse);
						}

					});
		}

	}

	/**
	 * Shows a toast chosen by the exact class of throwable, compared by name, so subclasses fall
	 * to the final branch; throwable must be non-null. For example, a SocketTimeoutException from
	 * the 15-second limit gives the timeout message. HttpHostConnectException gives a longer
	 * message with a 4000L duration argument. HttpResponseException and every other class share
	 * one generic message.
	 */
	public static void showExceptionMsg(Context context,
			Throwable throwable) {
		if (throwable.getClass().getName()
				.equals(SocketTimeoutException.class.getName()))
			DialogAlertUtil.showToast(context,
					"亲，对不起连接超时！");
		else if (throwable.getClass().getName()
				.equals(HttpResponseException.class.getName()))
			DialogAlertUtil.showToast(context,
					"亲，对不起请求出错！");
		else if (throwable.getClass().getName()
				.equals(HttpHostConnectException.class.getName()))
			DialogAlertUtil.showToast(
					context,
					"亲，对不起连接无响应，可能我们的服务正在维护中给您带来不便敬请谅解！",4000L);
		else
			DialogAlertUtil.showToast(context,
					"亲，对不起请求出错！");

	}

}
