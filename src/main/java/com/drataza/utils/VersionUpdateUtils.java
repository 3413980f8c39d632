/*
 * Asks a server whether a newer app version exists and, if so, offers to download the APK, shows
 * its progress, checks that the download is signed like the installed package, then starts the
 * system installer and ends the process. getHttpUpdate posts the installed versionName and the
 * stored customer id; on success it fills description, download and version, which showDialog and
 * the accept click read later. Three background threads report back only through MyHandler
 * messages: a 10-second timeout watcher, a server reachability probe and the download itself. The
 * handler then updates the progress dialog, shows toasts or calls the listener. Message codes 1, 2
 * and 3 drive the download; URL_ERROR and NET_TIMEOUT report connection problems.
 */
package com.drataza.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.NetUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 版本更新对象
 * 
 * @ClassName: VersionUpdateUtils
 */
public class VersionUpdateUtils {
	private final String TAG = VersionUpdateUtils.class.getSimpleName();

	private String description; // 下载描述文件
	private String download; // 下载路径
	private String version; // 版本
	private DrataZaApplication application;
	private String versionName; // 版本名称
	/**
	 * Set by the download thread from the content length before message 1 is sent; the handler
	 * shows it and uses it as the progress maximum in kilobytes.
	 */
	private long length = 0; // 文件大小
	private Dialog downloadDialog; // 进度条
	private ProgressBar updateProgress; // 下载进度
	private TextView updateDownlength; // 已下载文件大小
	private TextView updateFilelength; // 文件大小
	/** 网络超时 **/
	private static final int NET_TIMEOUT = 1027;
	/** 连接错误 **/
	private static final int URL_ERROR = 1023;

	private D7HDialog d7hDialog;
	private File file;

	private Activity mContext;

	private D7HDialog.D7HDialogListener listener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * handler's view updates run on that thread.
	 */
	MyHandler mHandler = new MyHandler(this);

	/***
	 * 获取更新信息
	 * 
	 * @param context
	 * 
	 * @param listener
	 *            是否取消回掉
	 * @param autoUpdate
	 *            是否是自动检查更新
	 */
	public void getHttpUpdate(final Activity context, final boolean autoUpdate,
			final D7HDialog.D7HDialogListener listener) {
		this.listener = listener;
		// 初始化Handler
		ismHandlerNull();
		this.mContext = context;
		application = (DrataZaApplication) context.getApplication();

		// rps stays null if the package lookup or the JSON building throws, because the exception
		// is swallowed; the request is then sent with null params.
		RequestParams rps = null;
		// 获取本地包名
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
			rps = new RequestParams();

			JSONObject jsonObject = new JSONObject();
			// The id falls back to -1 when no custId has been stored.
			jsonObject.put("id", ShareInstance.getInstance(mContext).getSp()
					.getInt("custId", -1));

			rps.put("data", jsonObject);
			rps.put("version", versionName);
		} catch (Exception e) {

		}

		/** 网络是否可用 **/
		if (!NetUtil.isNetworkAvailable(context)) {
			DialogAlertUtil.showToast(context, "网络连接失败，请检查");
			if (listener != null) {
				listener.onException(true);
			}
		} else {
			// The timeout watcher starts before the request is sent, so its 10 seconds cover the
			// whole exchange.
			thread.start();
			D7HttpClient.updatePost(mContext,
					Cache.getVersion, rps,
					new JsonHttpResponseHandler("UTF-8") {
						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onStart() {
							super.onStart();
							new Thread(new Runnable() {
								@Override
								public void run() {

									// The probe runs off the callback thread. If Cache.IP is
									// unreachable, it posts URL_ERROR and clears isUrlError so the
									// watcher does not also report a timeout.
									if (!NetUtil
											.checkURL(Cache.IP)) {
										VersionUpdateUtils.this.sendMessage(URL_ERROR, null);
										isUrlError = false;
									}
								}
							}).start();
						};

						@Override
						public void onFailure(String responseBody,
								Throwable error) {
							super.onFailure(responseBody, error);
							if (listener != null) {
								// 如果是用户自己检查更新 ，关闭界面
								listener.onException(true);
							}
							// The class names are compared exactly, so a subclass of
							// SocketTimeoutException gets the 服务器未响应 toast.
							if (error.getClass().getName()
									.equals(SocketTimeoutException.class
											.getName())) {
								// 连接超时
								DialogAlertUtil.showToast(context, "连接超时");
							} else {
								DialogAlertUtil.showToast(context, "服务器未响应");
							}
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								Log.e("Card", response.toString());
								// Any other code does nothing here. isTimeOut stays false, so the
								// watcher can still post NET_TIMEOUT once its 10 seconds are up.
								if (200 == response.optInt("code")) {
									JSONObject json = new JSONObject(
											response.optString("jsondata"));

									description = json.optString("desc");
									download = json.optString("url");
									version = json.optString("code");

									// Marks the reply as received so the watcher stays silent.
									isTimeOut = true;
									if (autoUpdate) {
										// Any string difference counts as an update. No ordering
										// is compared, so "1.2" against "1.10" also shows the
										// prompt.
										if (!version.equals(versionName)) {
											showDialog(version, listener);
											if (listener != null) {
												// 检查版本有更新
												listener.onResultIsUpdate(true);
											}
										} else {
											if (listener != null) {
												// 检查版本是最新版
												listener.onResultIsUpdate(false);
											}
										}
									} else {
										if (!version.equals(versionName)) {
											showDialog(version, listener);
										} else if (version
												.equals(versionName)) {
											DialogAlertUtil.showToast(
													mContext, "您的软件v"
															+ versionName
															+ "是最新版本");
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("version", e.getMessage() + "");

								if (listener != null) {
									// 如果是用户自己检查更新 ，关闭界面
									listener.onException(true);
								}
								VersionUpdateUtils.this.sendMessage(URL_ERROR, null);
							}
						}
					});
		}
	}

	/**
	 * 开启下载
	 * 
	 * @param download
	 */
	private void download(final String download, final String version) {
		new Thread() {

			public void run() {
				try {
					URL url = new URL(download);
					// This connection is used only to read the length. openStream below makes a
					// second request for the body.
					HttpURLConnection hc = (HttpURLConnection) url
							.openConnection();
					length = hc.getContentLength(); // 获取文件大小
					sendMessage(1, null);
					InputStream is = new URL(download).openStream(); // 获取下载文件的流
					// The name is built from the server version, e.g. version "2.1" gives
					// BASE_LOCAL_FOLDER + "drataza2.1.apk". An existing file is overwritten.
					file = new File(Cache.BASE_LOCAL_FOLDER + "drataza"
							+ version + ".apk");
					// 父目录如果不存在创建目录
					File parentfile = file.getParentFile();
					if (!parentfile.exists()) {
						parentfile.mkdirs();
					}
					// 创建文件
					if (!file.exists()) {
						file.createNewFile();
					}
					// 文件输出流
					FileOutputStream fo = new FileOutputStream(file);
					// Reads in 1 KB chunks and sends the running byte total with message 2 after
					// each chunk.
					byte[] bt = new byte[1024];
					long x = 0;
					while (true) {
						int len = is.read(bt);
						if (len == -1) {
							break;
						}
						fo.write(bt, 0, len);
						x += len;
						sendMessage(2, x);
						Log.d("EEEEEEEE", x + "");
					}
					fo.flush();
					fo.close();
					is.close();
					// Installation goes ahead only for an APK with the same package name and
					// signatures as the running app. A mismatch deletes the file and throws into
					// the catch below, which shows 更新失败.
					if (!matchesInstalledSignature(file)) {
						file.delete();
						throw new IOException("apk signature mismatch");
					}
					sendMessage(3, null);
				} catch (Exception e) {
					e.printStackTrace();
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					// 弹出提示
					mHandler.post(new Runnable() {
						public void run() {
							DialogAlertUtil.showToast(mContext, "更新失败");
						}
					});
				}
				super.run();
			}

		}.start();
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element in order.
	 * A missing installed package gives false.
	 */
	private boolean matchesInstalledSignature(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String packageName = mContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载进度框弹出
	 * 
	 * @param download
	 */
	private void downloadDialog(final String download, final String version) {

		// The views are bound before download starts so that messages 1 and 2 find them. Making
		// the dialog non-cancelable keeps it on screen for the whole download.
		downloadDialog = new Dialog(mContext, R.style.LLSDKDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.d7h_dialog_download, null);
		downloadDialog.setContentView(view);
		updateProgress = (ProgressBar) view.findViewById(R.id.update_bar);
		updateDownlength = (TextView) view.findViewById(R.id.update_data);
		updateFilelength = (TextView) view.findViewById(R.id.update_data2);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		download(download, version);
	}

	static class MyHandler extends Handler {

		/**
		 * A soft reference, so the handler does not keep the utility object strongly reachable.
		 */
		SoftReference<VersionUpdateUtils> mReference;

		MyHandler(VersionUpdateUtils utils) {
			mReference = new SoftReference<VersionUpdateUtils>(utils);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VersionUpdateUtils mUtils = mReference.get();
			switch (msg.what) {
			case 1:
				// Bytes become kilobytes by integer division, e.g. 5,242,880 bytes gives a maximum
				// of 5120.
				mUtils.updateProgress.setMax((int) (mUtils.length / 1024));
				mUtils.updateFilelength.setText(mUtils.length / 1024 + "kb");
				break;
			case 2:
				// msg.obj is the cumulative Long byte count, e.g. 3,000 bytes shows as progress 2.
				mUtils.updateProgress.setProgress((int) ((Long) msg.obj / 1024));
				mUtils.updateDownlength.setText(((Long) msg.obj / 1024) + "kb/");
				break;
			case 3:
				if (mUtils.downloadDialog != null
						&& mUtils.downloadDialog.isShowing()) {
					mUtils.downloadDialog.dismiss();
				}
				// Download finished and verified: opens the APK with the package-archive MIME type
				// in a new task, then kills this process and exits so the installer can replace
				// the app.
				Intent intent = new Intent();
				// 加flag状态
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(mUtils.file),
						"application/vnd.android.package-archive");
				mUtils.mContext.startActivity(intent);
				// 关闭当前进程
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
				break;
			case URL_ERROR:
				DialogAlertUtil.showToast(mUtils.mContext, "连接失败");
				if (mUtils.listener != null) {
					// 如果是用户自己检查更新 ，关闭界面
					mUtils.listener.onException(true);
				}
				break;
			case NET_TIMEOUT:
				// 连接超时
				DialogAlertUtil.showToast(mUtils.mContext, "连接超时");
				if (mUtils.listener != null) {
					// 如果是用户自己检查更新 ，关闭界面
					mUtils.listener.onException(true);
				}
				break;

			default:
				DialogAlertUtil.showToast(mUtils.mContext, "下载失败");
				break;
			}
		}
	}

	/**
	 * Builds a new handler when the current one is missing or its soft reference has been cleared.
	 */
	public void ismHandlerNull() {
		if (mHandler == null || mHandler.mReference == null
				|| mHandler.mReference.get() == null) {
			mHandler = new MyHandler(this);
		}
	}

	/**
	 * 发送消息到Handler
	 * 
	 * @param what
	 */
	private void sendMessage(int what, Object o) {
		ismHandlerNull();
		// Messages 1 and 3 and the error codes carry no payload; only message 2 carries the byte
		// count.
		if (o != null) {
			Message obtainMessage = mHandler.obtainMessage(what, o);
			mHandler.sendMessage(obtainMessage);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Cleared by the reachability probe so the watcher does not post a second error.
	 */
	private boolean isUrlError = true;

	private boolean isTimeOut = false;
	/**
	 * Sleeps 10 seconds and then posts NET_TIMEOUT only if the probe has not failed and no
	 * successful reply was parsed. showDialog interrupts it, which ends it through the catch.
	 */
	Thread thread = new Thread() {

		public void run() {
			try {
				sleep(10000);
				if (isUrlError && !isTimeOut) {
					sendMessage(NET_TIMEOUT, null);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage() + "");
			}
		}
	};

	/**
	 * 显示dialog
	 * 
	 * @param version
	 */
	private void showDialog(final String version,
			final D7HDialog.D7HDialogListener listener) {
		// Stops the watcher now that a valid reply has arrived. When a listener exists,
		// onException(false) is sent and the negative button reads 退出 instead of 取消.
		thread.interrupt();
		String negativeButtonText = "取消";
		if (listener != null) {
			listener.onException(false);
			negativeButtonText = "退出";
		}
		d7hDialog = new D7HDialog(mContext, "发现新版本是否更新", description,
				negativeButtonText, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Accepting starts the download from the URL stored by the earlier
						// successful reply.
						d7hDialog.dismiss();
						downloadDialog(download, version);
					}
				});
		// The negative action is handed to the listener, which may be null.
		d7hDialog.setCancelClick(listener);
		d7hDialog.show();
	}

}
