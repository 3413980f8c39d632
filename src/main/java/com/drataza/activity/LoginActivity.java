/*
 * Shows the login screen, prefills it with the phone number and password saved in shared
 * preferences, checks the input, and posts the phone number with an MD5 hash of the password to
 * Cache.loginURL. The JSON response handler parses a UserInfo into the application object and then
 * takes one of two paths. If the profile is incomplete it saves the credentials and opens
 * RegisterMoreActivity after a delay. Otherwise it sends SUCCESS to MyHandler, which saves the
 * credentials, opens HomeActivity and finishes this screen, and it also restarts the XMPP push
 * service. Every other outcome goes to MyHandler as ERROR with a message that is shown as a toast.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drataza.R;
import com.drataza.bean.UserInfo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.drataza.utils.ClickUtil;
import com.drataza.utils.GsonUtil;
import com.drataza.utils.MD5;
import com.drataza.utils.ShareInstance;
import com.drataza.utils.StringUtils;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.leading.xmpp_client.server.ServiceManager;
import com.leading.xmpp_client.tools.Constants;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {

	private EditText edUserName;// 用户注册手机号
	private EditText edPssWord;// 用户注册密码
	private Button btLogin;// 用户登陆
	private Button btReister;// 注册
	private Button btFindPasswd;// 找回密码
	private Activity context;
	private Intent intent;
	/**
	 * Holds the trimmed values from the last login attempt; the response handler and MyHandler
	 * read them later to store them in preferences.
	 */
	private String strUserName = "";// 用户登陆名
	private String str_PassWd = "";// 用户登陆密码
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private DrataZaApplication application;
	/**
	 * Kept as a field so onDestroy can dismiss the exit dialog if it is still showing.
	 */
	private D7HDialog loginDialog;// 退出登录确认框
	private View view;
	private String url = Cache.loginURL;
	/**
	 * Message codes for MyHandler: SUCCESS carries a UserInfo and ERROR carries the text to show.
	 */
	private static final int SUCCESS =2;
	private static final int ERROR = -2;
	/**
	 * Built when the activity is created; ismHandlerNull rebuilds it before each response is
	 * delivered.
	 */
	MyHandler mHandler = new MyHandler(this);
	private MD5 md5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.main,
				null, false);
		setContentView(view);
		context = this;

		application = (DrataZaApplication) getApplication();
		if (sp == null) {
			sp = ShareInstance.getInstance(context).getSp();
			editor = ShareInstance.getInstance(context).getEditor();
		}
		init();
	}

	public void init() {
		edUserName = (EditText) findViewById(R.id.editUserName);
		edPssWord = (EditText) findViewById(R.id.editPassWord);
		 md5 = new MD5();

		btLogin = (Button) findViewById(R.id.buLogin);
		btReister = (Button) findViewById(R.id.buRegister);
		btFindPasswd = (Button) findViewById(R.id.findFasswd);

		// Both keys default to an empty string, so on first launch the fields start blank.
		strUserName = sp.getString("userName", "");
		str_PassWd = sp.getString("userPass", "");

		edUserName.setText(strUserName);
		edPssWord.setText(str_PassWd);

		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ClickUtil reports a fast double click the tap is ignored, so only one
				// request starts.
				if (!ClickUtil.isFastDoubleClick()) {
					checkUserInfo();
				}

			}

		});
		btReister.setOnClickListener(new View.OnClickListener() {// 用户注册

					@Override
					public void onClick(View v) {
						intent = new Intent(LoginActivity.this,
								RegistActivity.class);
						startActivity(intent);
					}
				});
		btFindPasswd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				intent = new Intent(LoginActivity.this, FindPwdActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Wraps the JSON text in a single form parameter named data; the reply goes to
	 * jsonHttpResponseHandler.
	 */
	private void userLogin(String data) {
		RequestParams params = new RequestParams();
		params.put("data", data);
		D7HttpClient.post(context, view, url, params,
				jsonHttpResponseHandler);

	}

	/**
	 * 登陆
	 */
	public void checkUserInfo() {
		strUserName = edUserName.getText().toString().trim();
		str_PassWd = edPssWord.getText().toString().trim();
	

		// The phone number must be non-empty and pass StringUtils.isMobile before the password is
		// checked.
		if (TextUtils.isEmpty(strUserName) || !StringUtils.isMobile(strUserName)) {

			DialogAlertUtil.showToast(context, "请输入正确的手机号");
			

		} else
			if (TextUtils.isEmpty(str_PassWd) || !(str_PassWd.length() >= 6)) {

			// Only the minimum length is checked here: "12345" is rejected and "123456" passes.
			DialogAlertUtil.showToast(context, "请输入6~16位的密码");

		} else {
			// Only the hash goes over the network; the typed password stays in str_PassWd and is
			// what gets saved in preferences.
			String md5PassWord = md5.getMD5ofStr(str_PassWd);

			JSONObject json = new JSONObject();
			try {
				json.put("un", strUserName);// 手机号
				json.put("pw", md5PassWord);// 密码
				userLogin(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the response as UTF-8; both callbacks report their result through mHandler rather than
	 * acting on the UI directly.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler("utf-8") {
		public void onSuccess(JSONObject response) {
			// Makes sure mHandler still points at a live activity before any message is posted.
			ismHandlerNull();
			if (200 == response.optInt("code")) {
				final UserInfo userInfo = GsonUtil.json2T(response.optString("jsondata"),UserInfo.class);
				application.setUserInfo(userInfo);
				
				// The profile counts as incomplete when the real name is empty, the gender is 0 or
				// the birthday is empty. In that case the credentials are saved here directly, and
				// after 2000 ms RegisterMoreActivity opens with the user id; this screen is not
				// finished.
				if (TextUtils.isEmpty(userInfo.getRealName())|| userInfo.getGender() == 0|| TextUtils.isEmpty(userInfo.getBirthday())) {
						// 账号密码正确，同样保存，下次启动以此用户自动登录
						editor.putInt("custId", userInfo.getId()).putString("userName", strUserName).putString("userPass", str_PassWd).commit();
						DialogAlertUtil.showToast(context, "您的基本信息不完整，即将进入完善页面");
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								intent = new Intent(context,RegisterMoreActivity.class);
								intent.putExtra("id", userInfo.getId());
								startActivity(intent);
							}
						}, 2000);
							
				} else {
					// A complete profile takes the normal path, and the phone number is used as
					// the push service account.
					mHandler.sendMessage(mHandler.obtainMessage(SUCCESS,userInfo));
					startXMPP(strUserName, "123456", "xmpp.example",
							 Cache.PUSH_PORT);
				}

			} else if ("NOUSER".equals(response.optString("status"))) {
				// A non-200 reply is matched on its status text: NOUSER and ERROR get their own
				// messages, and anything else gets the generic one.
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, "登录失败，请检查账号密码"));

			} else if ("ERROR".equals(response.optString("status"))) {
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, "密码错误"));

			} else {
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, "登录失败,请检查！"));
			}

		};

		// Covers network or parse failures; the error is logged and the user sees the generic
		// message.
		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Log.e("ERROR:LoginActivity", e.toString());
			ismHandlerNull();
			mHandler.sendMessage(mHandler.obtainMessage(ERROR, "登录失败,请检查！"));

		};

	};

	/**
	 * 
	 * 如果handler为空，则实例化handler
	 * */
	public void ismHandlerNull() {
		// Rebuilds the handler when it is null or when its weak reference has been cleared.
		if (mHandler == null || mHandler.mReference == null
				|| mHandler.mReference.get() == null) {
			mHandler = new MyHandler(LoginActivity.this);
		}
	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not hold a strong
	 * reference to the screen.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mReference;

		MyHandler(Activity activity) {
			mReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final LoginActivity activity = (LoginActivity) mReference.get();

			switch (msg.what) {
			case SUCCESS:

				final UserInfo user = (UserInfo) msg.obj;

				// Saves the id, the phone number and the typed password so the next launch
				// prefills them, then replaces this screen with HomeActivity.
				activity.editor.putInt("custId", user.getId()).putString("userName", activity.strUserName)// 保存登陆成功的名字
						.putString("userPass", activity.str_PassWd)// 保存登陆成功的密码
						.commit();
				activity.intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(activity.intent);
				activity.finish();// 结束本页面

				break;
			case ERROR:
				// For ERROR the message object is the text to show.
				String error = (String) msg.obj;
				DialogAlertUtil.showToast(error, activity.context,0);

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key (returning true) stops the default finish and shows the exit
		// confirmation instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {
		loginDialog = new D7HDialog(context, "确认退出达骐健康吗？",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming closes every activity the application has registered, not
						// just this one.
						loginDialog.dismiss();
						((DrataZaApplication) getApplication()).closeAllActivity();

					}
				});
		loginDialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving its activity window.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}

	}

	/**
	 * 开启XMPP服务
	 * 
	 * @param custId
	 * @param password
	 */
	private void startXMPP(String custId, String password, String ip,String port) {
		// Stopping before starting makes the service start again with the account and server just
		// set.
		ServiceManager serviceManager = Constants
				.getXmppServiceManager(context);
		serviceManager.setNotificationIcon(R.drawable.ic_launcher);
		serviceManager.setUserInfo(custId, password, ip, port);
		serviceManager.stopService();
		serviceManager.startService();

	}
}
