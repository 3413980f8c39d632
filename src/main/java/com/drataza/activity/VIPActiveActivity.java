/*
 * Shows the signed-in customer's membership service or, if there is none, a card activation form.
 * onCreate inflates the layout and posts getService to the main handler. getService posts the
 * customer id. A 200 reply fills in the date range and the three-digit day counter and finishes
 * any open AppointmentExpertsIndexActivity. A 209 reply reveals the form and wires its button
 * through cardReg. Submitting calls activeCard, which sends the card number, the MD5 of the
 * password and the customer id, and on success hides the form and runs getService again. cardReg
 * must run before activeCard because it creates the md5 helper.
 */
package com.drataza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.MD5;
import com.drataza.utils.StringUtils;
import com.calberen.baselibrary.entity.MainApplication;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPActiveActivity extends BaseActivity {
	
	private Activity context;
	private EditText cardNumEdit, cardPassEdit;
	private Button submit;
	private ImageView baiweiImg, shiweiImg, geweiImg;
	/**
	 * Digit images in order 0 to 9, so a digit's value is its index; setDateImg relies on this
	 * order.
	 */
	private int [] imgIds = { R.drawable.time0_03, R.drawable.time1_03, R.drawable.time2_03, R.drawable.time3_03, R.drawable.time4_03,
							R.drawable.time5_03, R.drawable.time6_03, R.drawable.time7_03, R.drawable.time8_03, R.drawable.time9_03};

	private DrataZaApplication application;
	private TitleBarLayout titleLayout;
	private View view;
	/**
	 * Created during field initialisation, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Stays null until cardReg runs, and activeCard dereferences it.
	 */
	private MD5 md5;
	private final String TAG = VIPActiveActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because every D7HttpClient.post call in this class receives it.
		view = getLayoutInflater().inflate(R.layout.hapiness_card, null);
		setContentView(view);
		context = this;
		application = (DrataZaApplication) getApplication();
		init();
	}

	private void init() {
		
		baiweiImg = (ImageView)findViewById(R.id.baiwei);
		shiweiImg = (ImageView)findViewById(R.id.shiwei);
		geweiImg = (ImageView)findViewById(R.id.gewei);
		
    	titleLayout = (TitleBarLayout)findViewById(R.id.vip_card_title);
    	titleLayout.setBackListener(context);
    	titleLayout.setHomeListener(context);
		// Posting defers the first service query until after onCreate has returned and the views
		// are bound.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					getService();
				} catch (JSONException e) {
					e.printStackTrace();
					// Appending an empty string keeps the log message non-null when the exception
					// has no message.
					Log.e(TAG+":getService", e.getMessage() +"");
				}
			}
		});
	}

    private void getService() throws JSONException
    {
    	RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		
		// Requires getUserInfo() to return a user, or this line throws before any request is
		// built.
		jsonObject.put("custId", application.getUserInfo().getId());
		params.put("data", jsonObject.toString());
		D7HttpClient.post(context, view, Cache.getService, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// The outer card layout is revealed for every successful response, whatever
					// its code.
					findViewById(R.id.vip_card_layout).setVisibility(View.VISIBLE);
					if ("200".equals(response.optString(JSON_Return.CODE)))
					{
						findViewById(R.id.time_linear).setVisibility(View.VISIBLE);
						findViewById(R.id.reg_linear).setVisibility(View.GONE);
						String message = response.optString(JSON_Return.MSG);
						// The message field carries a JSON object encoded as a string, so it is
						// parsed a second time; a malformed one lands in the catch below, after
						// the visibility changes above have already been applied.
						JSONObject jsonObject  = new JSONObject(message);
						String startDate = jsonObject.optString("cdate");
						String endDate = jsonObject.optString("overtime");
						((TextView)findViewById(R.id.service_date)).setText(startDate + "日~" + endDate + "日");
						// overdate is a day count written as digits; see setDateImg for how it is
						// split.
						setDateImg(jsonObject.optString("overdate"));
						
						// 服务开通成功后关闭专家预约首页
						MainApplication ma = (MainApplication)getApplication();
						// The lookup is by canonical class name in the application's activity
						// registry, and returns null when that screen is not open.
						Activity activity = ma.getActivity(AppointmentExpertsIndexActivity.class.getCanonicalName());
						if (null != activity && !activity.isFinishing()) {
							activity.finish();
						}
					}
					else if ("209".equals(response.optString(JSON_Return.CODE))) {
						// A 209 code swaps the service panel for the activation form and attaches
						// the submit handler.
						DialogAlertUtil.showToast(response.optString(JSON_Return.MSG), context, Toast.LENGTH_SHORT);
						findViewById(R.id.time_linear).setVisibility(View.GONE);
						findViewById(R.id.reg_linear).setVisibility(View.VISIBLE);
						cardReg();
					}
					else
					{
						DialogAlertUtil.showToast("暂无记录", context, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				Log.e(TAG+":onFailure", e.toString());
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onRetry() {
				super.onRetry();
			}
		});
    	
    }

	/**
	 * Pads the number to three digits: "7" shows 0,0,7, "45" shows 0,4,5 and "123" shows 1,2,3. An
	 * empty string or one longer than three characters only shows a toast. Every character must be
	 * a decimal digit for parseInt to succeed.
	 */
	private void setDateImg(String dateStr) {
		int len = dateStr.length();
		System.out.println(len);
		if (1 == len) {
			baiweiImg.setImageResource(imgIds[0]);
			shiweiImg.setImageResource(imgIds[0]);
			geweiImg.setImageResource(imgIds[Integer.parseInt(dateStr.substring(len-1, len))]);
		} else if (2 == len) {
			baiweiImg.setImageResource(imgIds[0]);
			shiweiImg.setImageResource(imgIds[Integer.parseInt(dateStr.substring(len-2, len-1))]);
			geweiImg.setImageResource(imgIds[Integer.parseInt(dateStr.substring(len-1, len))]);
		} else if (3 == len) {
			baiweiImg.setImageResource(imgIds[Integer.parseInt(dateStr.substring(len-3, len-2))]);
			shiweiImg.setImageResource(imgIds[Integer.parseInt(dateStr.substring(len-2, len-1))]);
			geweiImg.setImageResource(imgIds[Integer.parseInt(dateStr.substring(len-1, len))]);
		} else {
			DialogAlertUtil.showToast("服务日期不正确", context, Toast.LENGTH_SHORT);
		}
	}

    private void cardReg() {
    	// The hasher is created here, so activeCard can only hash the password after a 209
    	// response has triggered this method.
    	md5 = new MD5();
    	cardNumEdit = (EditText)findViewById(R.id.card_num);
    	cardPassEdit = (EditText)findViewById(R.id.card_pass);
    	submit = (Button)findViewById(R.id.card_submit);
    	// Each 209 response replaces the listener rather than stacking another one.
    	submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	try {
					String cardNumStr = cardNumEdit.getText().toString().trim();
					String cardPassStr = cardPassEdit.getText().toString().trim();
					// Both fields are trimmed before the check, so whitespace-only input counts as
					// empty and is rejected.
					if (StringUtils.isEmpty(cardNumStr)) {
						DialogAlertUtil.showToast(context, "激活卡号不能为空！");
					}
					else if (StringUtils.isEmpty(cardPassStr)) {
						DialogAlertUtil.showToast(context, "激活密码不能为空！");
					} else {
						activeCard(cardNumStr, cardPassStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Only the hashed password is sent, never the typed text. The card number goes as entered, and
     * the customer id comes from the same user info that getService reads.
     */
    protected void activeCard(String cardNumStr, String cardPassStr) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		jsonObject.put("cardNum", cardNumStr);
		jsonObject.put("cardPass", md5.getMD5ofStr(cardPassStr));
		jsonObject.put("custId", application.getUserInfo().getId());
		
		params.put("data", jsonObject.toString());
		// This handler is constructed with an explicit utf-8 charset, unlike the handler in
		// getService.
		D7HttpClient.post(context, view, Cache.activation, params, new JsonHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					if ("200".equals(response.optString(JSON_Return.CODE))) {
						DialogAlertUtil.showToast(context, response.optString(JSON_Return.MSG));
						findViewById(R.id.reg_linear).setVisibility(View.GONE);
						// Querying again takes the 200 path of getService, which fills in the
						// dates and day counter for the newly activated card.
						getService();
					}
					else if ("210".equals(response.optString(JSON_Return.CODE))) {
						DialogAlertUtil.showToast(context, response.optString(JSON_Return.MSG));
					} else {
						DialogAlertUtil.showToast(context, "会员卡激活失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				Log.e(TAG, "VipCard active failure, Caused by：" + e.toString());
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Key names shared by the JSON replies; every reply handled in this class is read through CODE
	 * and MSG.
	 */
	public interface JSON_Return {
		/** json 返回数据标识 */
		String CODE = "code";
		String MSG = "message";
		/** 家人类信息返回标识 */
		String FAMILY_ID = "id";
		String FAMILY_ADDRESS = "address";
		String FAMILY_ACCOUNT = "account";
		String FAMILY_PASSWORD = "password";
		String FAMILY_REGISTERTIME = "registrTime";
	}

}
