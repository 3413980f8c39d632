/*
 * First half of password recovery. The user requests a verification code for a phone number, then
 * submits the number and the code for checking. Both requests go through httpClient, whose step
 * argument routes the plain-text reply to codeToast (step 1) or affirmCode (step 2). A successful
 * code request starts a one-second Timer whose ticks post the remaining seconds to handler, which
 * keeps the request button disabled until the count reaches zero. A confirmed code opens
 * ModifyPwdActivity with the phone number and closes this screen.
 */
package com.drataza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.StringUtils;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	private TitleBarLayout titleLayout;
	private EditText edPhoneNum, edInputCheckCode;
	private Button btnNext, btnGetCheckCode;
	private String strPhoneNum, strCheckCode;
	
	private Activity context;
	private View view;
	/**
	 * Countdown seconds. The timer thread decrements it, and the handler sets it back to 60 when
	 * the count ends.
	 */
	private int time = 60;
	
	private Timer timer;
	private TimerTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=LayoutInflater.from(this).inflate(R.layout.findpasswd, null);
		setContentView(view);
		context=FindPwdActivity.this;
		init();
	}
	
	protected void init() {
		titleLayout=(TitleBarLayout)findViewById(R.id.findpwdTitle);
		
		btnGetCheckCode = (Button) findViewById(R.id.getcheckcodebut);
		edPhoneNum = (EditText) findViewById(R.id.inputphonenumEdit_1);
		edInputCheckCode = (EditText) findViewById(R.id.nextedit);
		btnNext = (Button) findViewById(R.id.nextbutton);
		btnGetCheckCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		titleLayout.setBackListener(context);
		
	}

	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is the value time had before that tick's decrement. Trace: ticks carry 60,
			// 59, down to 1, then 0. The 0 tick restores the label, enables the button and cancels
			// the timer, so one countdown is 61 messages about a second apart.
			if (msg.what == 1) {// 倒计时中修改按钮上的文字并禁用该按钮
				int time = (Integer) msg.obj;
				if (time > 0) {
					btnGetCheckCode.setText(time + "秒后再次获取");
					btnGetCheckCode.setEnabled(false);
				} else {
					FindPwdActivity.this.time = 60;// 恢复初始值
					btnGetCheckCode.setText("获取手机验证码");
					btnGetCheckCode.setEnabled(true);
					timer.cancel();
				}
			}
		};
	};

	/**
	 * step picks the reply handler; a step other than 1 or 2 still posts, but its reply is
	 * dropped. Failures are only logged.
	 */
	protected void httpClient(final int step, RequestParams params, String url) {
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
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (step == 1) {
							codeToast(content);
						} else if (step == 2) {
							affirmCode(content);
						}
					}

				});

	}

	/**
	 * A cancelled Timer cannot be scheduled again, so each request builds a fresh Timer and
	 * TimerTask. The caller must schedule task itself, as codeToast does. time is not reset here.
	 */
	public void taskTime() {
		if (timer != null) {
			timer.cancel();// 再次获取验证码时停掉上一个计时器
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// time-- sends the current value, then lowers the field.
				Message message = handler.obtainMessage(1, time--);

				handler.sendMessage(message);
			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.getcheckcodebut:
			strPhoneNum = edPhoneNum.getText().toString();
			// An empty number is reported before the format check in StringUtils.isMobile runs.
			if (strPhoneNum.length() == 0) {
				DialogAlertUtil.showToast(context, "手机号码不能为空");

			} else {
				if (StringUtils.isMobile(strPhoneNum)) {
					JSONObject json = new JSONObject();
					try {
						json.put("pn", strPhoneNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					// Both requests send one "data" parameter: step 1 carries {"pn"}, step 2
					// carries {"pn","vc"}.
					params.put("data", json.toString());
					httpClient(1, params, Cache.getrevcURL);
				} else {
					DialogAlertUtil.showToast(context, "手机号码不正确");

				}

			}
			break;

		case R.id.nextbutton:	
			strPhoneNum = edPhoneNum.getText().toString();
			strCheckCode = edInputCheckCode.getText().toString();
			// Checks run in this order: empty number, empty code, invalid number, code length
			// other than 6. Only the first one that fails is reported.
			if (strPhoneNum.length() == 0) {
				DialogAlertUtil.showToast(context, "手机号码不能为空");

			} else if (strCheckCode.length() == 0) {
				DialogAlertUtil.showToast(context, "验证码不能为空");

			} else if (!StringUtils.isMobile(strPhoneNum)) {

				DialogAlertUtil.showToast(context, "手机号码不正确");
			} else if (strCheckCode.length() != 6) {
				DialogAlertUtil.showToast(context, "验证码输入错误");
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("pn", strPhoneNum);
					json.put("vc", strCheckCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestParams params = new RequestParams();
				params.put("data", json.toString());
				httpClient(2, params, Cache.vdrevcURL);

			}
		}

	}

	private void affirmCode(String content) {
		// Only an exact "SUCCESS" or "ERROR" is handled; any other reply does nothing.
		if (content.equals("SUCCESS")) {
			Intent modifyPassIntent = new Intent();
			modifyPassIntent.setClass(context, ModifyPwdActivity.class);
			// The phone number goes to the next screen under the "phone" extra.
			modifyPassIntent.putExtra("phone", strPhoneNum);
			startActivity(modifyPassIntent);
			finish();

		} else if (content.equals("ERROR")) {
			DialogAlertUtil.showToast(context, "验证码错误");

		}
	}

	private void codeToast(final String content) {
		// "SUCCESS" is matched case-sensitively, "ERROR" and "overtime" without regard to case,
		// and other replies show nothing. The countdown starts only on success, so a rejected
		// request leaves the button usable.
		if (content.equals("SUCCESS")) {
			taskTime();
			timer.schedule(task, 0, 1000);
			DialogAlertUtil.showToast(context, "验证码发送中...");
		} else if ("ERROR".equalsIgnoreCase(content)) {
			DialogAlertUtil.showToast(context, "获取验证码失败");
		} else if ("overtime".equalsIgnoreCase(content)) {
			DialogAlertUtil.showToast(context, "10分钟内只能获取3次");

		}

	}

}
