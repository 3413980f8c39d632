/*
 * Shows eight image buttons and sends each tap to a detail screen. The four survey_* views open
 * HistoryChild with a "group" number from 1 to 4 and a "chile" title string. The four pro_* views
 * open PlanAnalysicResult with "isRead", "flag", "typeId" and a "text" title. onCreate sets the
 * layout before calling init, so the views exist when they are looked up and wired.
 */
package com.drataza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

public class BodyTestActivity extends BaseActivity implements View.OnClickListener {
	private TitleBarLayout htc_back;
	/**
	 * Holds this activity; it is the source of every Intent and the listener given to the title
	 * bar.
	 */
	private Activity context;
	private ImageView survey_kang, survey_shi, survey_huo, survey_jian,
			pro_xi, pro_jian, pro_shi, pro_dong;
	/**
	 * Reused by every click; each branch overwrites it before starting its screen.
	 */
	private Intent intent;
	private int typeId;
	/**
	 * Sent unchanged as the "isRead" extra on every pro_* tap; nothing here changes it, so it is
	 * always 2.
	 */
	private int isRead = 2;
	/**
	 * Stays -1 until the first pro_* tap, then holds that view's number from 1 to 4.
	 */
	private int nFlag = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historycalrecord);
		context = this;
		init();
	}

	/**
	 * Must run after setContentView, because findViewById searches only the inflated layout.
	 */
	private void init() {
		htc_back = (TitleBarLayout) findViewById(R.id.htc_rel1_title);
		survey_kang = (ImageView) findViewById(R.id.survey_kang);
		survey_shi = (ImageView) findViewById(R.id.survey_shi);
		survey_huo = (ImageView) findViewById(R.id.survey_huo);
		survey_jian = (ImageView) findViewById(R.id.survey_jian);
		pro_xi = (ImageView) findViewById(R.id.pro_xi);
		pro_jian = (ImageView) findViewById(R.id.pro_jian);
		pro_shi = (ImageView) findViewById(R.id.pro_shi);
		pro_dong = (ImageView) findViewById(R.id.pro_dong);
		// Both title bar actions are bound to the activity itself rather than to this class's
		// onClick.
		htc_back.setHomeListener(context);
		htc_back.setBackListener(context);
		survey_kang.setOnClickListener(this);
		survey_shi.setOnClickListener(this);
		survey_huo.setOnClickListener(this);
		survey_jian.setOnClickListener(this);
		pro_xi.setOnClickListener(this);
		pro_jian.setOnClickListener(this);
		pro_shi.setOnClickListener(this);
		pro_dong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Picks the target screen by view id. For example, tapping pro_shi sets nFlag and typeId
		// to 3 and sends flag=3, typeId=3, isRead=2 and its title text.
		switch (v.getId()) {
		case R.id.survey_kang:
			intent = new Intent(context, HistoryChild.class);
			intent.putExtra("group", 1);
			intent.putExtra("chile", "健康状况调查");
			startActivity(intent);
			break;
		case R.id.survey_shi:
			intent = new Intent(context, HistoryChild.class);
			intent.putExtra("group", 2);
			intent.putExtra("chile", "饮食习惯调查");
			startActivity(intent);
			break;
		case R.id.survey_huo:
			intent = new Intent(context, HistoryChild.class);
			intent.putExtra("group", 3);
			intent.putExtra("chile", "生活方式调查");
			startActivity(intent);
			break;
		case R.id.survey_jian:
			intent = new Intent(context, HistoryChild.class);
			intent.putExtra("group", 4);
			intent.putExtra("chile", "体检数据调查");
			startActivity(intent);
			break;
		case R.id.pro_xi:
			
			// "flag" and "typeId" always carry the same number, in the order pro_xi=1, pro_jian=2,
			// pro_shi=3, pro_dong=4.
			nFlag = 1;
			typeId = 1;
			intent = new Intent(context, PlanAnalysicResult.class);
			intent.putExtra("isRead", isRead);
			intent.putExtra("flag", nFlag);
			intent.putExtra("typeId", 1);
			intent.putExtra("text", "健康状况调查分析");
			startActivity(intent);
			break;
		case R.id.pro_jian:
			
			nFlag = 2;
			typeId = 2;
			intent = new Intent(context, PlanAnalysicResult.class);
			intent.putExtra("isRead", isRead);
			intent.putExtra("flag", nFlag);
			intent.putExtra("typeId", 2);
			intent.putExtra("text", "保健方案");
			startActivity(intent);
			break;
		case R.id.pro_shi:
	
			nFlag = 3;
			typeId = 3;
			intent = new Intent(context, PlanAnalysicResult.class);
			intent.putExtra("isRead", isRead);
			intent.putExtra("flag", nFlag);
			intent.putExtra("typeId", 3);
			intent.putExtra("text", "饮食方案");
			startActivity(intent);
			break;
		case R.id.pro_dong:
			nFlag = 4;
			typeId = 4;
			intent = new Intent(context, PlanAnalysicResult.class);
			intent.putExtra("isRead", isRead);
			intent.putExtra("flag", nFlag);
			intent.putExtra("typeId", 4);
			intent.putExtra("text", "运动方案");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
