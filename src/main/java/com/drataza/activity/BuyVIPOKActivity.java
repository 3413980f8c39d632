/*
 * Final screen after a purchase. It reads the "money" double extra, which is 0 when absent, shows
 * it as the remaining balance, and wires the title bar's back and home actions.
 */
package com.drataza.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

/**
 * 购买成功后界面
 */
public class BuyVIPOKActivity extends BaseActivity {
	private TitleBarLayout title;
	private TextView moneyView;
	
	private double money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip_ok);
		money = getIntent().getDoubleExtra("money", 0);
		
		title = (TitleBarLayout) findViewById(R.id.buy_vip_ok_title_rl);
		moneyView = (TextView)findViewById(R.id.money);
		// Plain double concatenation prints 1200 as 1200.0元.
		String zhyeHtml = "<font color=black>您的账户余额：</font><font color=red>"+money+"元</font>";
		moneyView.setText(Html.fromHtml(zhyeHtml));
		
		title.setBackListener(BuyVIPOKActivity.this);
		title.setHomeListener(BuyVIPOKActivity.this);
	}
	
}
