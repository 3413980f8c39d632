/*
 * Sends free-text feedback for the current user to the server and reports the outcome. A JSON
 * reply with code "200" shows the server's message in a dialog whose button finishes the activity.
 * Any other reply shows a failure toast. Request failures are only logged.
 */
package com.drataza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.drataza.ui.TitleBarLayout;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Prefix for the log tags of the response callbacks.
	 */
	private final String TAG = "意见反馈：";
	private View view;
	private EditText contentEdit;
	private Activity context;
	private Dialog feedDialog;
	private TitleBarLayout feedBackTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.activity_feedback, null);
		setContentView(view);
		context = this;
		init();
	}

	private void init() {
		feedBackTitle = (TitleBarLayout) findViewById(R.id.feedback_title);
		contentEdit = (EditText) view.findViewById(R.id.edt_feedback_massage);
		view.findViewById(R.id.commit_feedback).setOnClickListener(this);
		feedBackTitle.setBackListener(context);
		feedBackTitle.setHomeListener(context);
	}

	/**
	 * Created once with UTF-8 decoding and reused for every submission from this screen.
	 */
	JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler("utf-8") {

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Log.e(TAG + "onFailure", e.toString());
		}

		@Override
		public void onSuccess(JSONObject response) {
			Log.e(TAG + "onSuccess", response.toString());
			// code is read with optString, so both a numeric 200 and the string "200" in the reply
			// match.
			if ("200".equals(response.optString("code"))) {
				showDialog(response.optString("message"));
			} else {
				DialogAlertUtil.showToast("提交反馈失败", context,
						Toast.LENGTH_SHORT);
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void showDialog(String desc) {
		// The dialog's button both dismisses the dialog and finishes this activity.
		feedDialog = new D7HDialog(context, desc, View.GONE,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						feedDialog.dismiss();
						finish();
					}
				});
		feedDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_feedback:
			// Trimmed, so input made only of whitespace is rejected by the empty check below.
			String contentString = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(contentString)) {
				DialogAlertUtil.showToast(context, "提交的意见不能为空");
				return;
			}
			try {
				// The body is one "data" parameter carrying {"title","customerId","content"} as
				// JSON text, with a fixed title. A JSONException only logs, and nothing is sent.
				RequestParams params = new RequestParams();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("title", "手机意见反馈");
				jsonObject.put("customerId", ((DrataZaApplication) getApplication())
						.getUserInfo().getId());
				jsonObject.put("content", contentString);
				params.put("data", jsonObject.toString());
				D7HttpClient.post(context, view, Cache.addIdea, params,
						jsonHandler);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("意见反馈JSONException", e.getMessage() + "");
			}
			break;
		}

	}
}
