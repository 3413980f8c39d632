/*
 * Resets a password. It takes the phone number from the "phone" intent extra and requires two
 * matching, non-empty entries. The MD5 hash of the password is posted with the phone number to
 * Cache.repwURL as a data parameter. The server answers with plain text: "SUCCESS" shows a toast,
 * finishes FindPwdActivity if the application still holds it, and closes this screen; "ERROR"
 * shows a failure toast.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.MD5;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity {

	private EditText edNewPassWd, edInsurPassWd;
	private Button btnFinish;
	private String phoneNum;
	private MD5 md5;
	private Context context;
	private TitleBarLayout title;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(ModifyPwdActivity.this).inflate(
				R.layout.modifypasswd, null);
		setContentView(view);
		init();

	}

	public void init() {
		edNewPassWd = (EditText) findViewById(R.id.inputNewwd);
		edInsurPassWd = (EditText) findViewById(R.id.insurePw);
		btnFinish = (Button) findViewById(R.id.finish);
		title = (TitleBarLayout) findViewById(R.id.topviewLayout);

		// Supplied by the screen that opens this one and sent unchanged as the "pn" field.
		phoneNum = getIntent().getStringExtra("phone");
		md5 = new MD5();
		context = this;
		title.setBackListener(this);
		title.setHomeListener(this);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strPassWd = edNewPassWd.getText().toString().trim();
				String strInsurePassWd = edInsurPassWd.getText().toString()
						.trim();

				// Only emptiness and equality are checked here; there is no length rule.
				if (strPassWd.equals("")) {
					DialogAlertUtil.showToast(context, "密码不能为空");
				} else if (strInsurePassWd.equals("")) {
					DialogAlertUtil.showToast(context, "确认密码不能为空");
				} else if (strPassWd.equals(strInsurePassWd)) {
					// Only the hash is sent, as "pw", next to the phone number as "pn".
					String strPassWord = md5.getMD5ofStr(strPassWd);

					JSONObject json = new JSONObject();
					try {
						json.put("pn", phoneNum);
						json.put("pw", strPassWord);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("data", json.toString());
					httpClient(params);
				} else {
					DialogAlertUtil.showToast(context, "输入密码不一致");
				}

			}
		});
	}

	/**
	 * 网络请求
	 * 
	 * @param params
	 */
	protected void httpClient(RequestParams params) {
		// The response is read as raw text, not JSON.
		D7HttpClient.post(context, view, Cache.repwURL, params,
				new AsyncHttpResponseHandler() {

					public void onFinish() {

						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error) {

						// A failure is only logged; the user gets no message.
						super.onFailure(error);
						Log.e("失败了", error.toString());
					}

					public void onSuccess(String response) {

						super.onSuccess(response);
						// The reply is compared to exact strings, and any other text leaves the
						// screen unchanged.
						if (response.equals("ERROR")) {
							DialogAlertUtil.showToast(context,
									"重置密码失败，请确认您的手机号是否正确");
						} else if (response.equals("SUCCESS")) {
							Toast.makeText(context, "重置密码成功", Toast.LENGTH_LONG)
									.show();
							// FindPwdActivity is looked up in the application's registry by
							// canonical name and finished, so back does not return to the reset
							// flow.
							Activity findFasswdActivity = ((DrataZaApplication) getApplication())
									.getActivity(FindPwdActivity.class
											.getCanonicalName());
							if (findFasswdActivity != null
									&& !findFasswdActivity.isFinishing()) {
								findFasswdActivity.finish();
							}

							finish();
						}
					};

				});

	}

}
