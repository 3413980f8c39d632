/*
 * Shows a progress layout while deciding where a launch goes. With no saved user name it opens
 * LoginActivity after two seconds. Otherwise it runs an update check and, when no update is
 * offered, logs in with the saved credentials. A complete profile leads through MyHandler to saved
 * credentials and HomeActivity, an incomplete one leads to RegisterMoreActivity, and any failure
 * leads back to login.
 */
package com.drataza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.drataza.R;
import com.drataza.bean.UserInfo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.drataza.utils.GsonUtil;
import com.drataza.utils.ImageUtil;
import com.drataza.utils.MD5;
import com.drataza.utils.ShareInstance;
import com.drataza.utils.VersionUpdateUtils;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.FileUtil;
import com.leading.xmpp_client.server.ServiceManager;
import com.leading.xmpp_client.tools.Constants;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Message codes for MyHandler: SUCCESS carries the UserInfo in obj, and ERROR carries nothing.
	 */
	private static final int SUCCESS = 2;
	private static final int ERROR = -2;
	
	private Context context;
	private String phone;
	private String pwd;
	Intent intent;
	private DrataZaApplication application;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private View view;
	MyHandler mHandler = new MyHandler(SplashActivity.this);


	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		view = LayoutInflater.from(context).inflate(R.layout.progress,null,false);
		setContentView(view);
		application = ((DrataZaApplication)getApplication());
		 sp = ShareInstance.getInstance(context).getSp();
		 editor = ShareInstance.getInstance(context).getEditor();
		
		
		// An empty saved userName skips both the update check and auto login.
		if(TextUtils.isEmpty(sp.getString("userName", ""))){
			
			startIntent();
		}else{
			// Posting to the main-thread handler runs the package lookup and update check after
			// onCreate returns.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						PackageInfo packageInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						int versionCode = packageInfo.versionCode;
						// 旧版本升级时清空图片缓存
						if (versionCode < 116) {
							FileUtil.delAllFile(new File(ImageUtil.imagecacheattr));
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					VersionUpdateUtils utils = new VersionUpdateUtils();
					// The listener picks the next step. No update leads to auto login, an
					// exception with isShow true leads to the login screen, and cancel closes
					// every activity through the application.
					utils.getHttpUpdate(SplashActivity.this, true, new D7HDialog.D7HDialogListener() {
						
						@Override
						public void onResultIsUpdate(boolean isUpdate) {
							if(!isUpdate){
								autoLogin();
							}
						}
						
						@Override
						public void onException(boolean isShow) {
							if(isShow){
								startIntent();
							}
						}
						@Override
						public void onCancelClick() {
							application.closeAllActivity();
						}
					});
				}
			});
		}
		}


	private void autoLogin() {
		phone = sp.getString("userName", "");
		pwd = sp.getString("userPass", "");
		// Only the MD5 hash is sent as "pw". The plain password stays in preferences and is
		// written back on SUCCESS.
		String md5Pwd = new MD5().getMD5ofStr(pwd);
		JSONObject json = new JSONObject();
		try {
			json.put("un", phone);
			json.put("pw", md5Pwd);
			RequestParams params = new RequestParams();
			params.put("data", json.toString());
			// If a JSON put fails, only the stack trace is printed and no request is made.
			D7HttpClient.post(context, Cache.loginURL, params, loginResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	private JsonHttpResponseHandler loginResponseHandler = new JsonHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            Log.e("login", response.toString());
            // Called before each send, so a handler whose weak reference was cleared is rebuilt
            // first.
            ismHandlerNull();
            if (200 == response.optInt("code")) {
                UserInfo userInfo = GsonUtil.json2T(response.optString("jsondata"),
                        UserInfo.class);
                application.setUserInfo(userInfo);
                // A profile counts as complete only with a non-empty real name, a non-zero gender
                // and a non-empty birthday. Otherwise a toast appears, and two seconds later
                // RegisterMoreActivity opens with the user's id.
                if(!TextUtils.isEmpty(userInfo.getRealName()) && userInfo.getGender() != 0
                		 && !TextUtils.isEmpty(userInfo.getBirthday())) {
                	mHandler.sendMessage(mHandler.obtainMessage(SUCCESS,userInfo));
                	// XMPP starts here with the saved phone number, while the SUCCESS message
                	// saves preferences and schedules HomeActivity.
                	startXMPP(phone,"XMPP_PASSWORD_PLACEHOLDER", "xmpp.example",Cache.PUSH_PORT);
                   
                }else{
					DialogAlertUtil.showToast(context, "您的基本信息不完整，即将进入完善页面");
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
               			intent = new Intent(context, RegisterMoreActivity.class);
	                    intent.putExtra("id", userInfo.getId());
	                    startActivity(intent);
	                    SplashActivity.this.finish();
						}
					}, 2000);
                }

            } else if("NOUSER".equalsIgnoreCase(response.optString("status"))){
            	mHandler.sendEmptyMessage(ERROR);
            }else if("ERROR".equalsIgnoreCase(response.optString("status"))){
            	mHandler.sendEmptyMessage(ERROR);
            }else{
            	mHandler.sendEmptyMessage(ERROR);
            }

        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            super.onFailure(e, errorResponse);
            Log.e("ERROR:LoginActivity", e.toString());
            ismHandlerNull();
            mHandler.sendEmptyMessage(ERROR);

        }

        // This overload does not call super; like the JSONObject overload, it logs and sends
        // ERROR.
        @Override
        public void onFailure(Throwable e, String errorResponse) {
            Log.e("ERROR:LoginActivity", e.toString());
            ismHandlerNull();
            mHandler.sendEmptyMessage(ERROR);
        }

    };
	
	/**
	 * Opens LoginActivity after 2000 ms and finishes the splash, so back does not return to it.
	 * Used both when no user is saved and for ERROR.
	 */
	private synchronized void startIntent() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		}, 2000);
		
	}


	private void startXMPP(String userId, String password, String ip,String port) {
		ServiceManager serviceManager ;
		serviceManager = Constants.getXmppServiceManager(context);
        serviceManager.setNotificationIcon(R.drawable.ic_launcher);// 通知栏图标

        serviceManager.setUserInfo(userId, password, ip, port);// 用户名/密码/IP地址/端口号
        
        serviceManager.stopService();
        serviceManager.startService();
	}

	/**
	 * Rebuilds mHandler when the handler, its reference or the referenced activity is null,
	 * binding the new handler to this instance.
	 */
	public void ismHandlerNull() {
		if (mHandler == null || mHandler.mReference == null || mHandler.mReference.get() == null) {
			mHandler = new MyHandler(SplashActivity.this);
		}
	}
	
	
	/**
	 * Static, and holds the activity only through a WeakReference, so queued messages do not keep
	 * it alive. handleMessage casts the referent to SplashActivity.
	 */
	static class MyHandler extends Handler {
		 WeakReference<Activity> mReference;
		 MyHandler(Activity activity){
			 mReference = new WeakReference<>(activity);
		 }
		 
		 @Override
		public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 SplashActivity activity = (SplashActivity)mReference.get();
			switch (msg.what) {
			case SUCCESS:
				UserInfo userInfo = (UserInfo) msg.obj;
				// Commits custId from the returned user, plus the phone and plain password used
				// for the login, before HomeActivity opens two seconds later.
				activity. editor.putInt("custId", userInfo.getId()).putString("userName", activity.phone)
                .putString("userPass",activity. pwd).commit();
       	activity. mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
       			activity.intent = new Intent(activity, HomeActivity.class);
	                activity.startActivity(activity.intent);
	                activity.finish();
				}
			}, 2000);
       		
				break;
				
			case ERROR:
				activity.startIntent();
				break;
			default:
				break;
			}
		}
	 }
}
