/*
 * Shows the doctor assigned to the user from application.getUserInfo(). init wires the title bar
 * and posts getDoctor, which sends the user id to the server. On code 200 it fills the four text
 * views and reveals the doctor layout; otherwise it shows a toast. Registration with the
 * application comes from BaseActivity.
 */
package com.drataza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.cache.DrataZaApplication;
import com.drataza.ui.TitleBarLayout;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的医生：显示为用户分配的医生
 */
public class MyDoctorActivity extends BaseActivity {

	private Activity context;
	private View view;
	private TitleBarLayout title;
	private TextView nameText, titleText, introduceText, phoneText;
	private DrataZaApplication application;
	/**
	 * Created with the activity on the main thread, so posted work runs on the main looper.
	 */
	private Handler mHandler = new Handler();
	private final String TAG = MyDoctorActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.activity_my_doctor, null);
		setContentView(view);
		context = this;
		application = (DrataZaApplication) getApplication();
		init();
	}

	private void init() {
		title = (TitleBarLayout) findViewById(R.id.doctor_title_bar);
		nameText = (TextView) findViewById(R.id.doctor_name);
		titleText = (TextView) findViewById(R.id.doctor_title);
		introduceText = (TextView) findViewById(R.id.doctor_introduce);
		phoneText = (TextView) findViewById(R.id.doctor_phone_num);
		title.setBackListener(context);
		title.setHomeListener(context);
		// Posting defers the request until init and onCreate have returned, still on the main
		// thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					getDoctor();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG + ":getDoctor", e.getMessage() + "");
				}
			}
		});
	}

	/**
	 * 请求：data={"custId":用户id}；返回：{"code":200,"jsondata":{"name","title","introduce","phone"}}
	 */
	private void getDoctor() throws JSONException {
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("custId", application.getUserInfo().getId());
		params.put("data", jsonObject.toString());
		// The "UTF-8" argument makes the handler decode the response body as UTF-8.
		D7HttpClient.post(context, view, Cache.getDoctor, params, new JsonHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// optInt also accepts "200" given as a string; a missing code gives 0 and leads to
				// the toast branch.
				if (200 == response.optInt("code")) {
					JSONObject doctor = response.optJSONObject("jsondata");
					// optString yields "" for a missing key, so absent fields show as empty text.
					nameText.setText(doctor.optString("name"));
					titleText.setText(doctor.optString("title"));
					introduceText.setText(doctor.optString("introduce"));
					phoneText.setText(doctor.optString("phone"));
					// The doctor layout stays hidden until a successful reply fills it.
					findViewById(R.id.doctor_layout).setVisibility(View.VISIBLE);
				} else {
					DialogAlertUtil.showToast(context, "暂无医生信息");
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				// Failures are only logged; the layout stays hidden and no message is shown.
				Log.e(TAG + ":onFailure", e.toString());
			}
		});
	}
}
