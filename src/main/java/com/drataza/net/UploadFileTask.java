/*
 * Uploads a list of image files one by one, on a background thread, to a fixed endpoint with the
 * customer id in the query. The constructor shows a horizontal progress dialog and starts a
 * polling thread. That thread reads the shared m_count every 100 ms and posts progress messages to
 * a Handler. onPostExecute closes the dialog. On success it posts message 2, which opens a
 * completion dialog whose button calls the Uploadsuccess callback.
 */
package com.drataza.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drataza.R;
import com.drataza.bean.UserImageAttr;
import com.drataza.cache.Cache;
import com.drataza.ui.D7HDialog;
import com.drataza.utils.UploadUtils;

import java.io.File;
import java.util.List;

public class UploadFileTask extends AsyncTask<String, Void, String> {

	private Activity context = null;

	private List<UserImageAttr> data;

	/**
	 * Fixed when the class loads; each request appends its own customerid.
	 */
	public static final String requestURL = Cache.saveImage;

	Uploadsuccess uploadsuccess;

	String customerid;

	private Dialog dietDialog;

	private View view;

	/**
	 * The dialog and polling thread start here, before execute is called; setMax comes after
	 * processThread because that is where pdialog is created.
	 */
	public UploadFileTask(View view, Activity ctx, List<UserImageAttr> data,
			final Uploadsuccess uploadsuccess, String customerid) {
		this.data = data;
		this.context = ctx;
		this.uploadsuccess = uploadsuccess;
		this.customerid = customerid;
		this.view = view;
		this.processThread();
		pdialog.setMax(data.size());
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {
		pdialog.dismiss();
		// "1" comes back only when every file uploaded without an exception.
		if ("1".equalsIgnoreCase(result)) {
			sendMsg(2);
		} else {
			Toast.makeText(context, "上传失败!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Uploads run in order; the first exception skips all remaining files.
			for (int i = 0; i < data.size(); i++) {
				UserImageAttr imageattr = data.get(i);
				UploadUtils.uploadFile(new File(imageattr.getImageaddr()),
						requestURL + "?customerid=" + customerid);
				// The polling thread reads this count to move the bar.
				m_count++;
			}
			return "1";
		} catch (Exception e) {
			System.out.println(0);
			// Ends the progress thread's polling, which waits for m_count to reach the file count.
			m_count = data.size();
		}

		return "0";
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	private ProgressDialog pdialog;

	int fileSize;
	int downLoadFileSize;
	/**
	 * Starts at 1, and the polling loop ends once it reaches the file count.
	 */
	int m_count = 1;

	/**
	 * 显示上传进度条，并启动线程更新进度
	 * 
	 */
	private void processThread() {

		pdialog = new ProgressDialog(context, R.style.LLSDKDialog);
		/**
		 * 进度条设置为Horizontal类型，也就是直的
		 */
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		/**
		 * 对话框的标题是"提示信息"
		 */
		pdialog.setTitle("提示信息");
		/**
		 * 对话框里的内容是"正在上传......"
		 */
		pdialog.setMessage("正在上传......");
		// Only a starting value; message 0 replaces it with the file count and the current count.
		pdialog.setProgress(100);
		pdialog.setIndeterminate(false);
		/**
		 * 按返回键时不可以取消进度条显示
		 */
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		/**
		 * pdialog.show() 是显示进度条
		 */
		pdialog.show();

		/**
		 * 开始启动一个线程 参照longTimeMethod()这个方法，线程开启后主要是来执行这个方法的
		 */
		Log.i("tag", "processThread()-->" + Thread.currentThread().getName());
		// Polling thread: it loops in longTimeMethod, then sends message 0 once more so the final
		// count is shown.
		Thread t = new Thread() {
			public void run() {

				Log.i("tag", "run()-->" + Thread.currentThread().getName());
				longTimeMethod();
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	/**
	 * 按已上传的文件数更新进度条，直到全部上传完
	 */
	protected void longTimeMethod() {
		try {
			Log.i("tag", "longTimeMethod-->" + Thread.currentThread().getName());

			fileSize = data.size();
			// Message 0 makes the UI thread set the bar's maximum to the file count.
			sendMsg(0);

			while (m_count < fileSize) {

				downLoadFileSize = m_count;
				sendMsg(1);
				// Polls every 100 ms until the upload count catches up.
				Thread.sleep(100);
				// 延迟0.1秒
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Messages carry only the what code; the handler reads fileSize and downLoadFileSize straight
	 * from the fields.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Created by a field initializer, before the constructor body calls processThread; the
	 * no-argument Handler is bound to the looper of the thread that builds the task, so progress
	 * updates run there.
	 */
	private Handler handler = new Handler() {
		/**
		 * 覆写这个方法，然后在这个方法中处理消息
		 */
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pdialog.setMax(fileSize);
					pdialog.setProgress(downLoadFileSize);
					break;
				case 1:

					pdialog.setProgress(downLoadFileSize);

					break;
				case 2:
					// 隐藏当前上传的对话框
					pdialog.dismiss();
					showDialog("上传完成");
					break;

				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The callback fires only when the user taps the dialog's button, not when the upload
	 * finishes.
	 */
	private void showDialog(String desc) {
		dietDialog = new D7HDialog(context, desc, View.GONE,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						uploadsuccess.Uploadsuss();
						dietDialog.dismiss();
					}
				});
		dietDialog.show();
	}

	public interface Uploadsuccess {
		void Uploadsuss();
	}
}
