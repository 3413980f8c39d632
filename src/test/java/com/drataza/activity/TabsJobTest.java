package com.drataza.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.bean.IntentClass;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Under Robolectric, TabActivity.getTabHost() is a TabHost of the shadow's own:
 * it records the specs and only sets the current index, so it starts no tab screens, and the
 * indicators land in it instead of the layout's TabWidget, the bar that MainTabActivity colours.
 * The test opens a tab's screen from its content intent, and puts the indicators into that bar,
 * as the real TabHost does.
 */
public class TabsJobTest extends AppCase {

	private static final int[] ENTRIES = { R.id.health_my_doctor, R.id.health_tijian,
			R.id.health_survey, R.id.health_plan };
	private static final Class<?>[] SCREENS = { MyDoctorActivity.class, ImagetjListActivity.class,
			SurveyActivity.class, PlanActivity.class };
	private static final String[] TITLES = { "我的医生", "体检信息", "健康调查", "健康方案" };

	@Test
	public void homeEntriesOpenTheirTabAndSwitchingShowsTheScreenAndMarksItsTitle() throws Exception {
		customer("13806000010", "tab123", "赵一", 1);
		HomeActivity home = open(HomeActivity.class);
		MainTabActivity tabs = null;
		for (int i = 0; i < 4; i++) {
			home.findViewById(ENTRIES[i]).performClick();
			Intent intent = started();
			assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i, intent.getIntExtra("index", -1));
			assertEquals(SCREENS[i], ((IntentClass) intent.getSerializableExtra("tclass")).getClassz());
			tabs = open(MainTabActivity.class, intent);
			assertEquals(i, tabs.getTabHost().getCurrentTab());
		}

		// the last one opened (plans); its bar as TabHost.addTab fills it
		TabHost host = tabs.getTabHost();
		ShadowTabHost shadow = Shadow.extract(host);
		TabWidget bar = tabs.getTabWidget();
		for (int i = 0; i < 4; i++) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getSpecByTag("" + i));
			View indicator = spec.getIndicatorAsView();
			assertEquals(TITLES[i], title(indicator).getText().toString());
			((ViewGroup) indicator.getParent()).removeView(indicator);
			bar.addView(indicator);
		}
		int green = tabs.getResources().getColor(R.color.mogreen);
		for (int chosen : new int[] { 0, 2, 1, 3 }) {
			host.setCurrentTab(chosen);
			assertEquals(chosen, host.getCurrentTab());
			for (int i = 0; i < 4; i++) {
				assertEquals("tab " + i + " after choosing " + chosen,
						i == chosen ? green : Color.parseColor("#606261"),
						title(bar.getChildAt(i)).getCurrentTextColor());
			}
			Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadow.getCurrentTabSpec()))
					.getContentAsIntent();
			Activity screen = open(SCREENS[chosen].asSubclass(Activity.class), content);
			assertEquals(TITLES[chosen], ((TextView) screen.findViewById(R.id.titlebar_center)).getText().toString());
			settle();
		}
	}

	private static TextView title(View indicator) {
		return (TextView) indicator.findViewById(R.id.tabTextView);
	}
}
