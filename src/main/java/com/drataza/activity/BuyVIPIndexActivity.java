/*
 * Shows the member's name, account balance and card benefits, and leads to BuyVIPShowActivity.
 * init fills the texts with a placeholder balance of 0.00, wires the buy button, and posts
 * initRun. initRun asks the server for the logged-in customer's balance. On code "200" it stores
 * the balance in money, rewrites the balance line and shows the scroll view. The buy button passes
 * the current money and username as extras, so a tap made before the reply arrives sends 0.
 */
package com.drataza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.ShareInstance;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡首页
 */
public class BuyVIPIndexActivity extends BaseActivity {
	/**
	 * Kept as a field because initRun passes this root view to D7HttpClient.get.
	 */
	private LinearLayout view;

	private ScrollView scrollView;
	private TextView line1Txt;
	private TextView line2Txt;
	private TitleBarLayout title;
	private TextView bottomTxt;
	private Button submitBtn;
	
	/**
	 * Read from shared preferences in init; it falls back to "00000" when no "userName" is stored,
	 * and it is also passed to the next screen.
	 */
	private String username = "";
	/**
	 * Stays 0 until a successful balance reply fills it from the "message" field.
	 */
	private double money = 0;
	/**
	 * 账户余额HTML文本
	 */
	private String zhyeHtml;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand rather than by layout id, so the root can be kept in view for the
		// request.
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_buy_vip_index, null, false);
		setContentView(view);
		
		// These lookups need setContentView to have run first; init then relies on them being set.
		scrollView = (ScrollView) findViewById(R.id.buy_vip_scroll);
		line1Txt = (TextView)findViewById(R.id.buy_vip_index_line1_txt);
		line2Txt = (TextView)findViewById(R.id.buy_vip_index_line2_txt);
		title = (TitleBarLayout) findViewById(R.id.buy_vip_index_title_rl);
		bottomTxt = (TextView) findViewById(R.id.buy_vip_index_bottom_txt);
		submitBtn = (Button) findViewById(R.id.buy_vip_index_submit_btn);
		
		init();
	}
	public void init() {
		// 获取用户名
		username = ShareInstance.getInstance(this).getSp()
				.getString("userName", "00000");
		bottomTxt.setText(Html.fromHtml("●建立终身健康电子档案<br>●健康评估、健康方案<br>●400热线/在线免费咨询<br>●电话回访<br>●健康讲座<br>●会员俱乐部活动<br>●体检（1次）"));
		zhyeHtml = "您的账户余额：<font color=red>0.00元</font>";
		line1Txt.setText(Html.fromHtml("您好：<font color=black>"+username+"</font>"));
		line2Txt.setText(Html.fromHtml(zhyeHtml));
		title.setBackListener(BuyVIPIndexActivity.this);
		title.setHomeListener(BuyVIPIndexActivity.this);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyVIPIndexActivity.this,BuyVIPShowActivity.class);
				intent.putExtra("money", money);
				intent.putExtra("username", username);
				startActivity(intent);
			}
		});
		// Posting defers the request until init and onCreate have returned, and runs it on the
		// handler's thread.
		mainHandler.post(initRun);
	}
	
	/**
	 * Created during construction, so it is bound to the main thread's looper and the posted
	 * request runs there.
	 */
	Handler mainHandler = new Handler();
	Runnable initRun = new Runnable() {// 主界面初始化数据
		@Override
		public void run() {
			// The request carries a single "data" parameter holding JSON, e.g. customer 42 gives
			// data={"id":42}.
			int customerId = ((DrataZaApplication)getApplication())
					.getUserInfo().getId();
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			try {
				json.put("id", customerId);
			} catch (JSONException e1) {
			}
			params.put("data", json.toString());
			Log.i("-----------", String.valueOf(Thread.currentThread().getId()));
			D7HttpClient.get(BuyVIPIndexActivity.this, view,
					Cache.BALANCE, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					// optString makes a numeric 200 and a string "200" compare alike.
					if ("200".equals(response.optString("code"))) {
						// A message of "5200.5" gives money 5200.5, and the line then reads
						// 5200.5元 in place of the 0.00元 placeholder.
						money = Double.parseDouble(response.optString("message"));
						zhyeHtml = "您的账户余额：<font color=red>"+money+"元</font>";
						line2Txt.setText(Html.fromHtml(zhyeHtml));
						// The scroll view is made visible only on a successful reply; other paths
						// leave it as the layout set it.
						scrollView.setVisibility(View.VISIBLE);
					} else {
						DialogAlertUtil.showToast(
								BuyVIPIndexActivity.this,
								"亲，对不起，解析数据出错！");
					}
					}
				// Network or server failure shows a toast and leaves the 0.00 placeholder and
				// money at 0.
				public void onFailure(Throwable e, JSONObject errorResponse) {
					DialogAlertUtil.showToast(
							BuyVIPIndexActivity.this, "服务未响应！");
				}
			});
		}
	};
	
	
}
