/*
 * Profile completion form. init fills the name, gender and birthday from the application's
 * UserInfo and binds a date widget to the birthday field. onClick toggles the gender picture or,
 * on submit, validates the fields and builds a JSON body that httpClient posts. On code "200" the
 * server's "jsondata" becomes a new UserInfo stored in the application and the screen closes; "-1"
 * and every other code show a toast.
 */
package com.drataza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.drataza.R;
import com.drataza.bean.UserInfo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.GsonUtil;
import com.drataza.utils.StringUtils;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.DateUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人资料
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	private View view;
	private TitleBarLayout titleLayout;
	private EditText et_username, et_date;
	private Button btn_ok;
	private ImageButton imgbtn_sex;
	private ImageView img_date;
	private Activity context;
	/**
	 * Tracks the chosen gender; it picks the picture shown and the value "1" or "2" sent on
	 * submit.
	 */
	private boolean isMan = true;// true为男
	private String usersex, username, userdate;
	private int id;
	/**
	 * Index 0 holds the male picture and index 1 the female one, matching the isMan checks.
	 */
	private Integer[] imgeIDs = { R.drawable.sex_boy, R.drawable.sex_gilr, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because D7HttpClient.post receives it.
		view = LayoutInflater.from(this).inflate(R.layout.activity_user_info,
				null);
		context = this;
		setContentView(view);
		init();
	}

	private void init() {
		DrataZaApplication application = ((DrataZaApplication) getApplication());
		UserInfo userInfo = application.getUserInfo();
		titleLayout = (TitleBarLayout) findViewById(R.id.userinfo_title);
		imgbtn_sex = (ImageButton) findViewById(R.id.imgbtnsex_userinfo);
		img_date = (ImageView) findViewById(R.id.imgdate_userinfo);
		btn_ok = (Button) findViewById(R.id.btn_userinfo);
		et_username = (EditText) findViewById(R.id.edit_usernameuserinfo);
		et_date = (EditText) findViewById(R.id.edituserdate_userinfo);
		// The user id is captured once here and sent as "id" on submit.
		id = userInfo.getId();
		if (!TextUtils.isEmpty(userInfo.getRealName())) {
			et_username.setText(userInfo.getRealName());
		}
		// Gender 1 means male; any other stored value shows the female picture and sets isMan
		// false.
		if (userInfo.getGender() == 1) {
			imgbtn_sex.setBackgroundResource(imgeIDs[0]);
			isMan = true;
		} else {
			imgbtn_sex.setBackgroundResource(imgeIDs[1]);
			isMan = false;
		}
		if (!TextUtils.isEmpty(userInfo.getBirthday())) {
			et_date.setText(userInfo.getBirthday());
		}
		btn_ok.setOnClickListener(this);
		imgbtn_sex.setOnClickListener(this);
		titleLayout.setBackListener(context);
		// The date is entered through a DateUtil widget bound to the date icon and the birthday
		// field.
		DateUtil.Widget dataWidget = new DateUtil().new Widget(context);
		dataWidget.setEditTextForAlertTimer(img_date, et_date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtnsex_userinfo:
			if (isMan) {
				isMan = false;
				imgbtn_sex.setBackgroundResource(imgeIDs[1]);

			} else {
				isMan = true;
				imgbtn_sex.setBackgroundResource(imgeIDs[0]);
			}
			break;
		case R.id.btn_userinfo:
			// Male maps to "1" and female to "2", the same encoding init reads with getGender() ==
			// 1.
			usersex = isMan ? "1" : "2";
			username = et_username.getText().toString();
			userdate = et_date.getText().toString();
			// The character check runs before the empty check, and the name is not trimmed, so
			// spaces reach isChineseOrEnglish as typed.
			if (!StringUtils.isChineseOrEnglish(username)) {
				DialogAlertUtil.showToast(context, "姓名只能是汉字或英文");

			} else if (TextUtils.isEmpty(username)) {
				DialogAlertUtil.showToast(context, "请填写姓名");

			} else if (TextUtils.isEmpty(userdate)) {
				DialogAlertUtil.showToast(context, "请填写出生日期");

			} else {
				try {
					JSONObject json = new JSONObject();
					// All four fields go into one JSON object that is sent as a string under
					// "data".
					json.put("id", id);
					json.put("realName", username);
					json.put("gender", usersex);
					json.put("birthday", userdate);
					RequestParams params = new RequestParams();
					params.put("data", json.toString());
					httpClient(params);
				} catch (JSONException e) {
					// A JSONException only logs and shows a generic error toast; no request is
					// sent.
					e.printStackTrace();
					Log.e(TAG, "update userInfo error");
					DialogAlertUtil.showToast(context, "填写的信息有误");

				}
			}
			break;

		default:
			break;
		}
	}

	protected void httpClient(RequestParams params) {
		D7HttpClient.post(context, view, Cache.infoperfectURL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable e,
							JSONArray errorResponse) {
						super.onFailure(e, errorResponse);
						DialogAlertUtil.showToast(context,
								"失败了" + errorResponse.toString());
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Log.e("RegMore", response.toString());
						// optString gives an empty string when "code" is absent, which falls
						// through to the generic error toast.
						String code = response.optString("code");
						if ("200".equals(code)) {
							DialogAlertUtil.showToast(context, "修改成功");
							// Replacing the application's UserInfo with the server's copy lets
							// other screens that read getUserInfo see the update.
							UserInfo userInfo = GsonUtil.json2T(response
									.optString("jsondata"), UserInfo.class);
							((DrataZaApplication) getApplication())
									.setUserInfo(userInfo);
							finish();

						} else if ("-1".equals(code)) {
							DialogAlertUtil.showToast(context, "姓名只能是汉字或英文");
						} else {
							DialogAlertUtil.showToast(context, "填写的信息有误");
						}
					}
				});
	}
}
