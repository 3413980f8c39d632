/*
 * Shows a payment layout whose title bar has a back button; that is the only listener this
 * activity sets.
 */
package com.drataza.activity;

import android.os.Bundle;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

/**
 * 充值页面：余额不足时打开，只有返回
 */
public class StandActivity extends BaseActivity {

	private TitleBarLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_short_cut_payment);
		titleLayout = (TitleBarLayout) findViewById(R.id.short_cut_title);
		titleLayout.setBackListener(this);
	}
}
