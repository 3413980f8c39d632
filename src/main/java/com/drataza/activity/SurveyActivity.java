/*
 * Entry screen for four health surveys. Each button starts its own survey activity with a plain
 * intent and no extras, unlike PlanActivity, which passes a typeId.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

/**
 * 健康调查：四个调查的入口
 */
public class SurveyActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarLayout title;
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surveyactivity);
		context = this;
		title = (TitleBarLayout) findViewById(R.id.survey_title);
		// Back and home on the title bar both act on this activity.
		title.setBackListener(context);
		title.setHomeListener(context);
		findViewById(R.id.survey_kang).setOnClickListener(this);
		findViewById(R.id.survey_shi).setOnClickListener(this);
		findViewById(R.id.survey_huo).setOnClickListener(this);
		findViewById(R.id.survey_jian).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each registered view maps to one survey screen; clicks from any other view fall to
		// default and are ignored.
		switch (v.getId()) {
		case R.id.survey_kang:// 健康状况调查
			startActivity(new Intent(context, SurveyHealthActivity.class));
			break;
		case R.id.survey_shi:// 饮食习惯调查
			startActivity(new Intent(context, SurveyDietActivity.class));
			break;
		case R.id.survey_huo:// 生活方式调查
			startActivity(new Intent(context, SurveyLifeActivity.class));
			break;
		case R.id.survey_jian:// 病史调查
			startActivity(new Intent(context, SurveyHistoryActivity.class));
			break;
		default:
			break;
		}
	}
}
