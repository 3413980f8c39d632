/*
 * Registers a new account by phone number in three server calls. The code button asks the server
 * to send a verification code, and on "SUCCESS" it starts a 60-second countdown that disables the
 * button. The register button checks the agreement box and runs the login() field checks, then
 * posts the phone and code for verification. Only a "SUCCESS" reply there triggers
 * httpClientRegister, which posts the MD5 of the password. A response code of 200 saves the user
 * to preferences and opens the profile-completion screen. httpClient's requestType decides whether
 * a reply goes to codeToast or affirmCode.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.bean.UserInfo;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.GsonUtil;
import com.drataza.utils.MD5;
import com.drataza.utils.ShareInstance;
import com.drataza.utils.StringUtils;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	private final String TAG = "MainActivity";

	private Button btnCheckCode;// 获取验证码按钮
	private Button btnRegister;// 注册按钮
	private EditText EdtPhonenum;// 手机号码编辑框
	private EditText Edtpasswd;// 密码编辑框
	private EditText Edtpasswdeditemore;// 密码编辑框more
	private EditText EdtCheckCode;// 检验码编辑框
	private CheckBox CheAgree;// 是否同意协议
	private TextView TextClause;// 条款
	private TitleBarLayout titleLayout;// 标题栏
	private View view;// contentView

	private SharedPreferences.Editor editor;// 配置文件

	private Activity context;
	private TimerTask task;// 定时任务
	private Timer timer;// 定时器
	private MD5 md5; //密码加密
	private String useraccount;//用户名
	private String userpassword;//密码
	private String affirmpassword;//确认密码
	private String code;//验证码
	
	/**
	 * Countdown seconds left. It counts down from 60 and is put back to 60 when the countdown
	 * ends, pauses or is destroyed.
	 */
	private int time = 60;

	/**
	 * Receives the timer's ticks on the main thread, so the button can be changed safely from
	 * here. The tick carrying 60 shows "60秒后再次获取"; the tick carrying 0 resets the counter,
	 * re-enables the button and stops the timer.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int time = (Integer) msg.obj;
				if (time > 0) {
					btnCheckCode.setText(time + "秒后再次获取");
					btnCheckCode.setEnabled(false);
				} else {
					RegistActivity.this.time = 60;
					btnCheckCode.setText("发送验证码到手机");
					btnCheckCode.setEnabled(true);
					timer.cancel();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.register, null);
		setContentView(view);
		init();// 初始化

	}
	private void init() {

		// The editor is fetched only once and is later used to save the new user's details.
		if (editor == null) {
			editor = ShareInstance.getInstance(context).getEditor();// 获取配置文件编辑器
		}

		titleLayout = (TitleBarLayout) findViewById(R.id.regTitle);
		btnRegister = (Button) findViewById(R.id.stratRegistbtn);
		btnCheckCode = (Button) findViewById(R.id.checkwdbtn);
		EdtPhonenum = (EditText) findViewById(R.id.phonenumedite);
		Edtpasswd = (EditText) findViewById(R.id.passwdedite);
		Edtpasswdeditemore = (EditText) findViewById(R.id.passwdeditemore);
		EdtCheckCode = (EditText) findViewById(R.id.checkwddite);
		CheAgree = (CheckBox) findViewById(R.id.agreecheckBox);
		TextClause = (TextView) findViewById(R.id.clausetext);
		context = this;
		md5 = new MD5();
		titleLayout.setBackListener(context);
		TextClause.setOnClickListener(onclick);
		btnRegister.setOnClickListener(onclick);
		btnCheckCode.setOnClickListener(onclick);
	}

	/**
	 * 定时任务
	 */
	public void taskTime() {
		// Builds a new Timer and task but does not schedule them; codeToast does that. A cancelled
		// Timer cannot be scheduled again, so each request needs a new one.
		if (timer != null) {
			timer.cancel();// 再次获取验证码时停掉上一个计时器
		}
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// The post-decrement sends the current value before lowering it, so the ticks
				// carry 60, 59, … down to 0.
				Message message = handler.obtainMessage(1, time--);
				handler.sendMessage(message);
			}
		};
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clausetext:// 条款
				Intent agreeIntent = new Intent();
				agreeIntent.setClass(RegistActivity.this,
						AgreementActivity.class);
				startActivity(agreeIntent);
				break;
			case R.id.stratRegistbtn:// 提交注册
				// The agreement box must be ticked before any field checks or requests run.
				if(CheAgree.isChecked() == false){
					DialogAlertUtil.showToast(context, "请查看安禾医疗免责条款，并选择");
				}else{
				if (login()) {
					JSONObject object = new JSONObject();
					try {
						object.put("pn", useraccount);
						object.put("vc", code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("data", object.toString());
					Log.e("MainActivityjson", "verify code request");
					// Request type 2 sends the reply to affirmCode. The actual registration
					// happens only after the server accepts the code.
					httpClient(2, params, Cache.vdrevcURL);
				}
				}
				break;
			case R.id.checkwdbtn:// 发送验证码验证

				useraccount = EdtPhonenum.getText().toString();
				// Uses the untrimmed phone text, unlike login(), so surrounding spaces fail this
				// check.
				if (StringUtils.isMobile(useraccount)) {
					JSONObject object = new JSONObject();
					try {
						object.put("pn", useraccount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("data", object.toString());
					Log.e("MainActivityjson", object.toString());
					httpClient(1, params, Cache.regvcURL);
				} else {
					DialogAlertUtil.showToast(context, "手机号码不正确");
				}
				break;
			}
		}

	};

	/**
	 * 注册条件是否满足
	 * 
	 * @return
	 */
	public boolean login() {
		// Checks run in order and stop at the first failure, which gets its own toast. For
		// example, an empty code field is reported even when the passwords also differ.
		boolean result = false;
		useraccount = EdtPhonenum.getText().toString().trim(); // 手机号
		userpassword = Edtpasswd.getText().toString().trim(); // 密码
		code = EdtCheckCode.getText().toString().trim();// 验证码
		// The confirmation is not trimmed, so "abcdef " typed here does not match a password of
		// "abcdef" and fails the match check.
		affirmpassword = Edtpasswdeditemore.getText().toString(); // 确认密码

		if (TextUtils.isEmpty(useraccount)) {

			DialogAlertUtil.showToast(context, "手机号码不能为空");
		} else if (!StringUtils.isMobile(useraccount)) {
			DialogAlertUtil.showToast(context, "输入的手机号码不正确");
		} else if (TextUtils.isEmpty(code)) {

			DialogAlertUtil.showToast(context, "输入的验证码不能为空");
		} else if (userpassword.length() < 6 || userpassword.length() > 16) {
			DialogAlertUtil.showToast(context, "密码长度在6~16位之间");
		} else if (!userpassword.equals(affirmpassword)) {
			DialogAlertUtil.showToast(context, "两次密码不一致");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 注册服务器端通信
	 */
	protected void httpClient(final int requestType, RequestParams params,
			String url) {

		// requestType 1 goes to codeToast and 2 to affirmCode; any other value ignores the reply.
		// A network failure only shows the "service not responding" toast.
		D7HttpClient.post(context, view, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Log.e("失败了", error.toString());
						DialogAlertUtil.showToast(context, "服务未响应！");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (requestType == 1) {// 获取验证码
							codeToast(content);
						} else if (requestType == 2) {// 校验验证码后注册
							affirmCode(content);

						}

					}

				});
	}
	/**
	 * 获取验证码
	 * @param content
	 */
	private void codeToast(String content) {
		Log.e(TAG, "进来了" + content);

		// "SUCCESS" must match case exactly; the other replies are matched ignoring case. An
		// unrecognised reply shows nothing.
		if (content.equals("SUCCESS")) {
			// taskTime must run first because it creates the timer and task scheduled here: first
			// tick at once, then one per second.
			taskTime();
			timer.schedule(task, 0, 1000);

			DialogAlertUtil.showToast(context, "验证码发送中...");
		} else if ("ERROR".equalsIgnoreCase(content)) {
			DialogAlertUtil.showToast(context, "获取验证码失败");
		} else if ("FAIL".equalsIgnoreCase(content)) { // 注册用户名已存在
			DialogAlertUtil.showToast(context, "用户名已存在");
		} else if ("overtime".equalsIgnoreCase(content)) {
			DialogAlertUtil.showToast(context, "10分钟内只能获取3次");

		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a running countdown when the screen is left, so the code button is enabled again
		// when the user returns.
		if (time != 60 && timer != null) {

			RegistActivity.this.time = 60;
			btnCheckCode.setText("发送验证码到手机");
			btnCheckCode.setEnabled(true);
			timer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != 60 && timer != null) {

			RegistActivity.this.time = 60;
			btnCheckCode.setText("发送验证码到手机");
			btnCheckCode.setEnabled(true);
			timer.cancel();
		}
	}

	/**
	 * 提交注册信息
	 */
	protected void httpClientRegister() {
		useraccount = EdtPhonenum.getText().toString().trim();
		// userpassword now holds the MD5 hash, and that hash is sent as "pass" and later passed on
		// as "pwd".
		userpassword = md5.getMD5ofStr(Edtpasswd.getText().toString().trim());

		if (StringUtils.isMobile(useraccount)) {
			JSONObject object = new JSONObject();
			try {
				object.put("mobile", useraccount);// 手机号码
				object.put("pass", userpassword);// 密码
				object.put("source", 1);// 来源
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			params.put("data", object.toString());
			D7HttpClient.post(context, view, Cache.regURL, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Log.e("MainActivityonSuccess", response.toString());
							String message = response.optString("message");
							String code = response.optString("code");

							// Codes 206 and 207 only show the server's message; any other code
							// shows nothing.
							if ("200".equals(code)) {
								DialogAlertUtil.showToast(context, message
										+ ",即将进入完善资料页面！");// 成功注册
								String str = response.optString("jsondata");
								UserInfo userInfo = GsonUtil.json2T(str,
										UserInfo.class);
								Intent intent = new Intent(context,
										RegisterMoreActivity.class);// 跳转到完善注册详细信息页面
								// Preferences get the new id, the phone number and the password
								// field's text. The next screen gets the id and the hashed
								// password.
								editor.putInt("custId", userInfo.getId())
										.putString("userName",
												RegistActivity.this.useraccount)
										.putString("userPass",
												Edtpasswd.getText().toString().trim())
										.commit();
								intent.putExtra("id", userInfo.getId());
								intent.putExtra("pwd",
										RegistActivity.this.userpassword);

								startActivity(intent);

							} else if ("206".equals(code)) {

								DialogAlertUtil.showToast(context, message);

							} else if ("207".equals(code)) {

								DialogAlertUtil.showToast(context, message);

							}

						}

					});
		}
	}

	/**
	 * 确认验证码
	 * 
	 * @param content
	 */
	private void affirmCode(String content) {
		// Only an exact "SUCCESS" moves on to registration; "ERROR" shows a wrong-code toast, and
		// any other reply does nothing.
		if (content.equals("SUCCESS")) {

			httpClientRegister();

		} else if (content.equals("ERROR")) {
			DialogAlertUtil.showToast(context, "验证码错误");
		}

	}

}
