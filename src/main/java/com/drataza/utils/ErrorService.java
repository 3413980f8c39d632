/*
 * A started service that, when created, reads error.txt on a background thread. It keeps the text
 * after the last "Caused by" marker and posts it, together with the customer id and user name from
 * shared preferences, to the error-log endpoint. When the request finishes, it deletes the file,
 * stops itself and kills its process. The upload is started from onCreate, so it runs once per
 * creation of the service, not once per start.
 */
package com.drataza.utils;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorService extends Service {
	private String path = Cache.BASE_LOCAL_FOLDER + "/error.txt";
	private String TAG = "ErrorService";

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {

		return super.bindService(service, conn, flags);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				postError();
			}
		}).start();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public void postError() {
		File logdir = new File(path);
		if (logdir.exists()) {
			FileReader fileReader;
			StringBuffer fileStr=new StringBuffer();
			try {
				File inputfile = new File(path);
				fileReader = new FileReader(inputfile);
				BufferedReader br = new BufferedReader(fileReader);
				fileStr = new StringBuffer();
				String s;
				// readLine drops the line breaks, so the stored trace is sent as a single joined
				// line.
				while ((s = br.readLine()) != null) {
					fileStr.append(s);
				}
				fileReader.close();
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The loop leaves str as the last piece: the text after the final "Caused by", or the
			// whole file if no marker appears; an empty file yields an empty string.
			String[] result=fileStr.toString().split("Caused by");
			
			String str=null;
			for(int i=0;i<result.length;i++){
				str=result[i];
			}
			RequestParams params=null;
			try {
				JSONObject jsonObject = new JSONObject();
				// If the preferences hold no values, the customer id defaults to 1 and the phone
				// to an empty string.
				jsonObject.put("customerId", ""+ShareInstance.getInstance(
						getApplicationContext()).getSp().getInt("custId", 1));
				jsonObject.put("phone", ShareInstance.getInstance(
						getApplicationContext()).getSp().getString("userName",""));
				jsonObject.put("desct", str);
				
				params = new RequestParams();
				params.put("data", jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// onFinish runs after both success and failure, so the log file is removed either way.
			D7HttpClient.post(this, Cache.ERROR_LOG, params,new AsyncHttpResponseHandler(){

				@Override
				public void onFinish() {
					 super.onFinish();
					 File logdir = new File(path);
						if (logdir.exists()) {
							logdir.delete();
					}
					ErrorService.this.stopSelf();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
				
			});	
		}
	}

}
