/*
 * Confirms and performs the card purchase at the fixed price vipMoney. init shows the name and the
 * balance received as the "money" extra. The submit button opens a D7HDialog whose confirm action
 * dismisses it and calls submit. When the balance is short, submit shows a toast, waits 1.5 s,
 * opens StandActivity and finishes the purchase screens. Otherwise it sends a GET_CARD request
 * and, on code "200", opens BuyVIPOKActivity with the reduced balance. Back presses go through
 * backClick, which starts BuyVIPIndexActivity again.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.ShareInstance;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡显示页
 */
public class BuyVIPShowActivity extends BaseActivity {
	private View view;
	private TitleBarLayout title;
	private TextView line1Txt;
	private TextView line2Txt;
	
	private Button submitBtn;
	
	private double money;
	/**
	 * Fixed card price; both the affordability check and the request's "money" field use it.
	 */
	private final double vipMoney = 5000; 
	
	/**
	 * Kept as a field so the confirm listener can dismiss it and onDestroy can close it if it is
	 * still showing.
	 */
	private D7HDialog d7hDialog;
	
	/**
	 * Used in submit to find running activities by canonical class name so they can be finished.
	 */
	private DrataZaApplication application;
	
	/**
	 * Bound to the main thread at construction; it delays the redirect after an
	 * insufficient-balance toast.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_buy_vip_show,
				null, false);
		application = (DrataZaApplication) getApplication();
		setContentView(view);
		
		line1Txt = (TextView) findViewById(R.id.buy_vip_show_line1_txt);
		line2Txt = (TextView) findViewById(R.id.buy_vip_show_line2_txt);
		title = (TitleBarLayout) findViewById(R.id.buy_vip_show_title_rl);
		submitBtn = (Button) findViewById(R.id.buy_vip_show_submit_btn);
		init();
	}
	
	public void init() {
		// The default is the field's own value, 0.0 on a new instance, so a missing extra shows
		// and checks a balance of 0.
		money = getIntent().getDoubleExtra("money", money);
		
		line1Txt.setText(Html.fromHtml("您好：<font color=black>"+ShareInstance.getInstance(this).getSp()
				.getString("userName", "00000")+"</font>"));
		line2Txt.setText(Html.fromHtml("您的账户余额：<font color=red>"+money+"元</font>"));
		title.setBackListener(BuyVIPShowActivity.this);
		title.setHomeListener(BuyVIPShowActivity.this);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d7hDialog = new D7HDialog(BuyVIPShowActivity.this, null,
						"确认购买会员卡吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog is dismissed before submit, so it is already closed
								// when a toast or screen change follows.
								try {
									d7hDialog.dismiss();
									submit();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				d7hDialog.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps its window from outliving the destroyed
		// activity.
		if (d7hDialog != null && d7hDialog.isShowing()) {
			d7hDialog.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		// The listener ignores its view argument, so passing null is enough.
		backClick.onClick(null);
	}
	
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh index screen runs its own balance request, so it shows the server's current
			// value.
			Intent intent = new Intent(BuyVIPShowActivity.this,BuyVIPIndexActivity.class);
			startActivity(intent);
			BuyVIPShowActivity.this.finish();
		}
	};
	
	public void submit() throws JSONException {
		int customerId = ((DrataZaApplication)getApplication())
			.getUserInfo().getId();
		// A balance of 4800 gives -200 and is refused; exactly 5000 gives 0 and goes ahead.
		if (money - vipMoney < 0) {
			DialogAlertUtil.showToast(BuyVIPShowActivity.this,"亲，您的余额不足，请充值后在购买！");
			// The 1500 ms delay leaves the toast visible before the screens close.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(BuyVIPShowActivity.this,StandActivity.class));
					
					// getActivity may return null for a screen that is not running, hence the null
					// checks; isFinishing skips screens already closing.
					Activity buyVIPInexActivity = application.getActivity(BuyVIPIndexActivity.class.getCanonicalName());
					Activity buyVIPShowActivity = application.getActivity(BuyVIPShowActivity.class.getCanonicalName());
					Activity payMentMianActivity = application.getActivity(PayManMainActivity.class.getCanonicalName());
					if (buyVIPInexActivity != null && !buyVIPInexActivity.isFinishing()) {
						buyVIPInexActivity.finish();
					}
					if (buyVIPShowActivity != null && !buyVIPShowActivity.isFinishing()) {
						buyVIPShowActivity.finish();
					}
					if (payMentMianActivity != null && !payMentMianActivity.isFinishing()) {
						payMentMianActivity.finish();
					}
				}
			}, 1500);
		} else {
			final JSONObject json = new JSONObject();

			json.put("customerId", customerId);
			// Sends the price, not the balance, e.g. data={"customerId":42,"money":5000.0}.
			json.put("money", vipMoney);
			RequestParams params = new RequestParams("data", json.toString());
			D7HttpClient.get(BuyVIPShowActivity.this,
					view, Cache.GET_CARD, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							if ("200".equals(response.optString("code"))) {
								Intent intent = new Intent(BuyVIPShowActivity.this,BuyVIPOKActivity.class);
								// The balance is reduced locally rather than fetched again; 6200
								// becomes 1200.0 on the OK screen.
								money -= vipMoney;
								intent.putExtra("money",money);
								
								// Finishing the index and show screens keeps them from staying
								// under the OK screen in the back stack.
								Activity buyVIPInexActivity = application.getActivity(BuyVIPIndexActivity.class.getCanonicalName());
								Activity buyVIPShowActivity = application.getActivity(BuyVIPShowActivity.class.getCanonicalName());
								
								if (buyVIPInexActivity != null && !buyVIPInexActivity.isFinishing()) {
									buyVIPInexActivity.finish();
								}
								if (buyVIPShowActivity != null && !buyVIPShowActivity.isFinishing()) {
									buyVIPShowActivity.finish();
								}
								
								startActivity(intent);
								BuyVIPShowActivity.this.finish();
							} else {
								DialogAlertUtil.showToast(BuyVIPShowActivity.this,"亲，对不起，解析数据出错！");
							}
						}

						// Failure only shows a toast; money is unchanged and the screen stays
						// open, so the user can try again.
						public void onFailure(Throwable e, JSONObject errorResponse) {
							DialogAlertUtil.showToast(BuyVIPShowActivity.this,"服务未响应！");
						}
					});
		}
	}
	
}
