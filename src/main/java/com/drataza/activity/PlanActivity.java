/*
 * Shows four plan buttons and, on a tap, starts PlanAnalysicResult with a typeId (1 analysis, 2
 * healthcare, 3 diet, 4 sport) and a title text in the extras. setShowNumber puts a count on
 * numberText and makes it visible. It only works after onCreate has looked up numberText.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

/**
 * 健康方案：四类方案的入口，typeId 1~4 与 BodyTestActivity 相同
 */
public class PlanActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarLayout title;
	private TextView numberText;
	private Activity context;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planactivity);
		context = this;
		title = (TitleBarLayout) findViewById(R.id.plan_title);
		numberText = (TextView) findViewById(R.id.textView1);
		// Back and home on the title bar both receive this activity; what each one does is decided
		// inside TitleBarLayout.
		title.setBackListener(context);
		title.setHomeListener(context);
		findViewById(R.id.analysis).setOnClickListener(this);
		findViewById(R.id.healthcare).setOnClickListener(this);
		findViewById(R.id.diet).setOnClickListener(this);
		findViewById(R.id.sportfanan).setOnClickListener(this);
	}

	/**
	 * 显示推送来的新方案数
	 */
	public void setShowNumber(String number) {
		// numberText is assigned in onCreate, so calling this before then throws
		// NullPointerException.
		numberText.setText(number);
		numberText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each registered button maps to exactly one typeId; a click from any other view reaches
		// default and does nothing.
		switch (v.getId()) {
		case R.id.analysis:
			openPlan(1, "健康状况调查分析");
			break;
		case R.id.healthcare:
			openPlan(2, "保健方案");
			break;
		case R.id.diet:
			openPlan(3, "饮食方案");
			break;
		case R.id.sportfanan:
			openPlan(4, "运动方案");
			break;
		default:
			break;
		}
	}

	private void openPlan(int typeId, String text) {
		// The intent field is rebuilt on every call, so each tap starts a new screen carrying only
		// its own typeId and text.
		intent = new Intent(context, PlanAnalysicResult.class);
		intent.putExtra("typeId", typeId);
		intent.putExtra("text", text);
		startActivity(intent);
	}
}
