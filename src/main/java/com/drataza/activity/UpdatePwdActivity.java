/*
 * Lets a logged-in user change their password. The button handler checkOut reads the three fields,
 * validates them, and only then calls httppdataPwd. That method hashes the old and new passwords
 * with MD5 and posts them, with the user id, as one JSON string. The shared json field is created
 * fresh in checkOut and filled in httppdataPwd, so the two must run in that order. On server code
 * "200" every activity is closed, the saved password is cleared and the login screen opens with a
 * logout flag; code "210" reports a wrong old password.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.MD5;
import com.drataza.utils.ShareInstance;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity {
	private static final String TAG = UpdatePwdActivity.class.getSimpleName();
	private EditText edit_oldpwd, edit_newpwd, edit_confirmnewpwd;
	private TitleBarLayout titlebar;
	private Button btn_updata;
	private String str_oldpwd, str_newpwd, str_confirmnewpwd;
	/**
	 * Rebuilt on every click by checkOut and filled by httppdataPwd; calling httppdataPwd before
	 * checkOut would find it null.
	 */
	private JSONObject json = null;
	private Context context;
	private View view;
	private MD5 md5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because D7HttpClient.post receives it along with the context.
		view = LayoutInflater.from(this).inflate(R.layout.activity_updata_pwd,
				null);
		setContentView(view);

		init();
	}

	private void init() {
		edit_oldpwd = (EditText) findViewById(R.id.edit_oldpwd_updatapwd);
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd_updatapwd);
		edit_confirmnewpwd = (EditText) findViewById(R.id.edit_confirmnewpwd_updatapwd);
		btn_updata = (Button) findViewById(R.id.btn_updatapwd);
		titlebar = (TitleBarLayout) findViewById(R.id.updata_pwdtiltle);
		context = this;
		md5 = new MD5();

		titlebar.setBackListener(this);
		titlebar.setHomeListener(this);

		btn_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOut();
			}
		});
	}

	/**
	 * Checks run in a fixed order: any empty field, then new-password length, then new equal to
	 * old, then new against confirm. For example, a new password "abc12" (5 chars) gets the length
	 * toast even if the confirm field differs.
	 */
	private void checkOut() {
		json = new JSONObject();
		// Values are trimmed, so leading or trailing spaces are neither counted nor sent.
		str_oldpwd = edit_oldpwd.getText().toString().trim();
		str_newpwd = edit_newpwd.getText().toString().trim();
		str_confirmnewpwd = edit_confirmnewpwd.getText().toString().trim();

		if (TextUtils.isEmpty(str_oldpwd) || TextUtils.isEmpty(str_newpwd)
				|| TextUtils.isEmpty(str_confirmnewpwd)) {
			DialogAlertUtil.showToast(context, "内容不能为空");
			return;
		}

		// The bounds are inclusive, so lengths 6 through 16 pass.
		if (str_newpwd.length() >= 6 && str_newpwd.length() <= 16) {
			if (str_oldpwd.equals(str_newpwd)) {
				DialogAlertUtil.showToast(context, "新密码不能与旧密码相同");
			} else if (!str_newpwd.equals(str_confirmnewpwd)) {
				DialogAlertUtil.showToast(context, "新密码与确认新密码内容不一致");
			} else {
				httppdataPwd();
			}
		} else {
			DialogAlertUtil.showToast(context, "密码长度在6~16位之间");
		}
	}

	private void httppdataPwd() {
		// The id is read from the user info held by the application, so a logged-in user must
		// already be stored there.
		int id = ((DrataZaApplication) getApplication()).getUserInfo().getId();

		try {
			// Only the hashes of the two passwords go into the request, never the typed text.
			String md5oldpwd = md5.getMD5ofStr(str_oldpwd);
			String md5newpwd = md5.getMD5ofStr(str_newpwd);
			json.put("customerId", id);
			json.put("oldPwd", md5oldpwd);
			json.put("newPwd", md5newpwd);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The whole payload travels as a single JSON string under the form parameter "data".
		params.put("data", json.toString());
		D7HttpClient.post(context, view, Cache.UPDATAPWD, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						Log.e(TAG, "update password error " + e.toString());
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// optString yields an empty string when "code" is absent, so equals cannot
						// throw; codes other than 200 and 210 show nothing.
						String content = response.optString("code");
						if (content.equals("200")) {
							DialogAlertUtil.showToast(context, "更新密码成功");
							((DrataZaApplication) getApplication())
									.closeAllActivity();
							Intent intent = new Intent(context,
									LoginActivity.class);
							intent.putExtra("logout", true);
							// The stored password is blanked so the next login must use the new
							// one; commit writes it synchronously.
							ShareInstance.getInstance(context).getEditor()
									.putString("userPass", "")
									.commit();
							context.startActivity(intent);
						} else if (content.equals("210")) {
							DialogAlertUtil.showToast(context, "旧密码不正确");
						}
					}
				});

	}

}
