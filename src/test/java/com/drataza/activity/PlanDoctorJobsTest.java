/*
 * Drives the health plan and doctor screens. plans() taps an entry, follows the screen it started,
 * waits for its list adapter and has Robolectric create the rows. push() broadcasts an action
 * prefixed with com.leading.xmpp_client., carrying the type, title, message and id extras. The
 * tests check the plan lists, that reading a pushed plan marks its stored message read, the typeId
 * each entry sends, the plan-count badge, and the doctor view for a known and an unknown user.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MsgBean;
import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PlanDoctorJobsTest extends AppCase {


	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Opens the plans of the entry tapped and waits for the stand-in's list. */
	private static ListView plans(Activity from, int entry) throws Exception {
		from.findViewById(entry).performClick();
		ListView list = (ListView) follow().findViewById(R.id.unreadlistView);
		await(() -> list.getAdapter() != null);
		// Creates the row views, so that getChildAt returns rows.
		shadowOf(list).populateItems();
		return list;
	}

	private static void push(String action, String type, String message, long id) {
		app().sendBroadcast(new Intent("com.leading.xmpp_client." + action).putExtra("NOTIFICATION_TYPE", type)
				.putExtra("NOTIFICATION_TITLE", "新方案").putExtra("NOTIFICATION_MESSAGE", message)
				.putExtra("NOTIFICATION_ID", id));
		// Awaits a condition that is already true, so only the wait step runs; the checks after a
		// push depend on it.
		await(() -> true);
	}

	@Test
	public void thePlansOfATypeAreListedAndOneTappedShowsItsText() throws Exception {
		customer("13807000001", "abc123", "李明", 1);
		open(HomeActivity.class).findViewById(R.id.health_plan).performClick();
		Activity plan = openTab(follow());
		ListView list = plans(plan, R.id.diet);
		assertEquals("饮食方案\n低盐饮食方案\n2024-05-22 10:00:00\n控脂饮食方案\n2024-06-04 09:00:00\n",
				shown((Activity) list.getContext()));

		// A type-1 push with id 302 is stored as an unread message, found through its group and
		// businessInstanceId 302.
		push("SHOW_NOTIFICATION", "1", "控脂饮食方案", 302);
		DataBaseManager db = new DataBaseManager(app());
		Map<String, Object> key = new HashMap<String, Object>();
		key.put("group_Id", db.getMsgGroup("1"));
		key.put("businessInstanceId", 302);
		assertFalse(db.getMsgBeanDAO().queryForFieldValuesTwo(key).get(0).getReadState());
		// Row 1 is the second diet plan; opening it must mark the message read.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity read = follow();
		await(() -> shown(read).contains("每周吃两次鱼"));
		assertTrue(shown(read).contains("饮食方案"));
		MsgBean announced = db.getMsgBeanDAO().queryForFieldValuesTwo(key).get(0);
		assertTrue("the push of the plan read is marked read", announced.getReadState());

		// each entry of the plans tab and of the health records asks for its own type
		open(HomeActivity.class).findViewById(R.id.my_pay_ment).performClick();
		Activity records = follow();
		int[][] entries = { { R.id.analysis, R.id.pro_xi }, { R.id.healthcare, R.id.pro_jian },
				{ R.id.diet, R.id.pro_shi }, { R.id.sportfanan, R.id.pro_dong } };
		// Each type from 1 to 4 uses entries[type - 1]: a plans-tab button and a records button,
		// both of which must start a screen whose typeId equals the type.
		for (int type = 1; type <= 4; type++) {
			plan.findViewById(entries[type - 1][0]).performClick();
			assertEquals(type, started().getIntExtra("typeId", -1));
			records.findViewById(entries[type - 1][1]).performClick();
			assertEquals(type, started().getIntExtra("typeId", -1));
		}
		assertTrue(shown((Activity) plans(records, R.id.pro_dong).getContext()).contains("有氧运动方案\n2024-05-23 10:00:00\n肌力训练方案"));
	}

	@Test
	public void aPlanCountPushShowsOnlyOnThePlansScreenOnTop() throws Exception {
		customer("13807000002", "abc123", "王芳", 2);
		open(HomeActivity.class).findViewById(R.id.health_plan).performClick();
		Activity plan = openTab(follow());
		TextView count = (TextView) plan.findViewById(R.id.textView1);
		assertEquals(View.GONE, count.getVisibility());
		// A type-2 count is ignored; the type-1 count "3" shows on the badge.
		push("NOTIFICATION_TX", "2", "5", 0);
		assertEquals(View.GONE, count.getVisibility());
		push("NOTIFICATION_TX", "1", "3", 0);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("3", count.getText().toString());

		plans(plan, R.id.analysis);
		// With the plan list on top, the plans screen is no longer on top, so this count leaves
		// the badge at "3".
		push("NOTIFICATION_TX", "1", "4", 0);
		assertEquals("3", count.getText().toString());
	}

	@Test
	public void theAssignedDoctorIsShownAndAnUnknownUserGetsNone() throws Exception {
		customer("13807000003", "abc123", "张伟", 1);
		open(HomeActivity.class).findViewById(R.id.health_my_doctor).performClick();
		Activity doctor = openTab(follow());
		await(() -> shown(doctor).contains("王若兰"));
		assertEquals("我的医生\n首页\n王若兰\n主任医师\n联系电话：\n400-800-1234\n医生简介\n"
				+ "从事全科与慢性病管理二十余年，擅长高血压、糖尿病、血脂异常的长期随访与生活方式干预。\n", shown(doctor));

		UserInfo stranger = new UserInfo();
		// An id the server does not know yields a hint and a hidden doctor layout.
		stranger.setId(99999);
		app().setUserInfo(stranger);
		Activity none = open(MyDoctorActivity.class);
		await(() -> hints().contains("暂无医生信息"));
		assertEquals(View.GONE, none.findViewById(R.id.doctor_layout).getVisibility());
	}
}
