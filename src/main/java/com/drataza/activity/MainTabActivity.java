/*
 * Builds a bottom tab bar with four fixed tabs from the intent extras "tclass" (an IntentClass)
 * and "index". When the index is 0 to 3, setSelect builds the real tabs and opens that one.
 * Otherwise placeholder tabs are added that all show the tClass activity. The first tab change, or
 * the first tap on tab 0, clears them and calls setSelect with the chosen position. Reflection on
 * TabHost's private mCurrentTab field decides which tab the host treats as current while tabs are
 * added. selectTabBottom colours the label of the current tab.
 */
package com.drataza.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.bean.IntentClass;
import com.drataza.cache.DrataZaApplication;

import java.lang.reflect.Field;

/**
 * 主页面
 */
public class MainTabActivity extends TabActivity {

	private TabHost tab;
	/**
	 * titles, classes and res are parallel arrays indexed by tab position, and each has four
	 * entries.
	 */
	private String[] titles = { "我的医生", "体检信息", "健康调查", "健康方案" };
	private Class[] classes = { MyDoctorActivity.class, ImagetjListActivity.class,
			SurveyActivity.class, PlanActivity.class };
	private int[] res = { R.drawable.my_doctor_bg_selector, R.drawable.history_bg_selector,
			R.drawable.survey_bg_selector, R.drawable.plan_bg_selector };
	private Activity context;
	private String tabId;
	private boolean flag = false;
	private int index;
	private DrataZaApplication application;
	private Intent intent;
	private boolean isOneClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		context = this;
		application = (DrataZaApplication) getApplication();
		application.addActivity(MainTabActivity.class.getCanonicalName(),context);
		tab = getTabHost();
		intent = getIntent();

		// The loop below calls getClassz on this value with no null check, so callers must always
		// pass the tclass extra.
		IntentClass tClass = (IntentClass) intent
														.getSerializableExtra("tclass");
		index = intent.getIntExtra("index", -1);

		// 用来判断本地添加的类型是否存在
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].getName().equals(tClass.getClassz().getName())) {
				flag = true;
				break;
			}
		}
		// The range 0 to 3 matches the four tab positions; -1, the default when the extra is
		// missing, falls through to the placeholder path.
		if (index >= 0 && index <= 3) {// 有参数选中底部的导航
			flag = true;
			setSelect();
		} else// 没有参数默认选中第一个
		{
			// Lets the tab-0 click listener rebuild the tabs only once.
			isOneClick = true;
			for (int i = 0; i < titles.length; i++) {

				// Placeholder tabs have empty tags, and each one's content is the tClass activity,
				// not the fixed class for that position.
				TabHost.TabSpec tabSpec = tab.newTabSpec("");
				View view = LayoutInflater.from(context).inflate(R.layout.tabitem,
						null);
				TextView tabTextView = (TextView) view
						.findViewById(R.id.tabTextView);
				ImageView iv = (ImageView) view.findViewById(R.id.tabImageView);
				tabTextView.setText(titles[i]);
				tabTextView.setTextColor(Color.parseColor("#606261"));
				// Tab 0 gets its plain image rather than its selector, so it does not look
				// selected while it only holds the placeholder.
				if (i == 0) {
					iv.setImageResource(R.drawable.my_doctor_normal);
				} else {

					iv.setImageResource(res[i]);
				}
				tabSpec.setIndicator(view);
				tabSpec.setContent(new Intent(context, tClass.getClassz()));
				tab.addTab(tabSpec);
			}
			// The listener removes itself first so that clearAllTabs and setSelect do not trigger
			// it again; index becomes the tapped position.
			tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					tab.setOnTabChangedListener(null);
					index = tab.getCurrentTab();
					tab.clearAllTabs();
					setSelect();
				}
			});
			// 选择第一个并不触发点击事件，所以索性直接手动控制了
			tab.getTabWidget().getChildAt(0)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isOneClick) {
								tab.setOnTabChangedListener(null);
								index = tab.getCurrentTab();
								tab.clearAllTabs();
								setSelect();
								isOneClick = false;
							}

						}
					});
			

			// 添加完第一次进来暂时显示的效果要修改
			try {
				// Sets the host's private current-tab field back to 0 after the placeholders are
				// added.
				Field field = tab.getClass().getDeclaredField("mCurrentTab");
				field.setAccessible(true);
				field.setInt(tab, 0);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

	}

	private void setSelect() {

		try {
			// Sets the private field to 0 before adding tabs and to -1 afterwards. setCurrentTab
			// then sees a different index even when asked for 0, so it switches and shows that
			// tab.
			Field field = tab.getClass().getDeclaredField("mCurrentTab");
			field.setAccessible(true);
			field.setInt(tab, 0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < titles.length; i++) {
			// Tags are "0" to "3", so selectTabBottom can parse a tag straight into a position.
			TabHost.TabSpec tabSpec = tab.newTabSpec("" + i);
			View view = LayoutInflater.from(context).inflate(R.layout.tabitem,
					null);
			TextView tabTextView = (TextView) view
					.findViewById(R.id.tabTextView);
			ImageView iv = (ImageView) view.findViewById(R.id.tabImageView);
			tabTextView.setText(titles[i]);
			tabTextView.setTextColor(Color.parseColor("#606261"));
			iv.setImageResource(res[i]);
			tabSpec.setIndicator(view);
			tabSpec.setContent(new Intent(context, classes[i]));
			tab.addTab(tabSpec);
		}
		try {
			Field field = tab.getClass().getDeclaredField("mCurrentTab");
			field.setAccessible(true);
			field.set(tab, -1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// An index outside 0 to 3 selects nothing here.
		switch (index) {
		case 0:
			tab.setCurrentTab(0);
			break;
		case 1:
			tab.setCurrentTab(1);
			break;
		case 2:
			tab.setCurrentTab(2);
			break;
		case 3:
			tab.setCurrentTab(3);
			break;
		}
		// Registered after the initial selection, so that selection is coloured by the direct call
		// below rather than by this listener.
		tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				MainTabActivity.this.tabId = tabId;
				tab.getCurrentTab();
				selectTabBottom(MainTabActivity.this.tabId);
			}
		});
		selectTabBottom("" + tab.getCurrentTab());
	}

	private void selectTabBottom(String idStr) {
		TabWidget tabWidget = tab.getTabWidget();

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildAt(i);
			TextView tabTextView = (TextView) v.findViewById(R.id.tabTextView);

			// Parses the tag as a number: idStr "2" colours the third label mogreen and the others
			// grey.
			if (new Integer(idStr) == i) {

				tabTextView.setTextColor(getResources().getColor(R.color.mogreen));
			} else {
				tabTextView.setTextColor(Color.parseColor("#606261"));
			}
		}
	}

}
