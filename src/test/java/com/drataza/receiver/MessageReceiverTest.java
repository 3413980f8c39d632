/*
 * Tests that com.leading.xmpp_client broadcasts reach the app's receivers. SHOW_NOTIFICATION
 * pushes are checked through the MsgBean rows that DataBaseManager finds by group, user and
 * business id. NOTIFICATION_TX and NOTIFICATION_MESSAGE pushes are checked through the counts
 * shown on HomeActivity and PlanActivity. Each test sets its own user id (7, 8, 9), so rows left
 * by another test never match its queries. The helpers idle the main looper after every broadcast,
 * so the receiver has run before anything is read.
 */
package com.drataza.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MsgBean;
import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.activity.ChatActivity;
import com.drataza.activity.HomeActivity;
import com.drataza.activity.PlanActivity;
import com.drataza.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MessageReceiverTest extends AppCase {

	@Test
	public void aNewsPushIsStoredWhereTheNewsListLooksForIt() {
		UserInfo user = new UserInfo();
		user.setId(7);
		app().setUserInfo(user);
		// The NOTIFICATION_ID extra is a long; the query below matches it as businessInstanceId
		// 12.
		app().sendBroadcast(new Intent("com.leading.xmpp_client.SHOW_NOTIFICATION")
				.putExtra("NOTIFICATION_TYPE", "4").putExtra("NOTIFICATION_TITLE", "体检提醒")
				.putExtra("NOTIFICATION_MESSAGE", "明天上午体检").putExtra("NOTIFICATION_ID", 12L));
		shadowOf(Looper.getMainLooper()).idle();

		DataBaseManager db = new DataBaseManager(app());
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("group_Id", db.getMsgGroup("4"));
		values.put("userId", user.getId());
		values.put("businessInstanceId", 12);
		// Exactly one row must match, so a push stored twice, or stored in another group, fails
		// here.
		List<MsgBean> stored = db.getMsgBeanDAO().queryForFieldValuesTwo(values);
		assertEquals(1, stored.size());
		assertEquals("体检提醒", stored.get(0).getMsgTitle());
		assertEquals("明天上午体检", stored.get(0).getMsgDetail());
		assertFalse(stored.get(0).getReadState());
	}

	@Test
	public void eachTypeIsStoredInItsGroupAsTheCodeSetsIt() {
		UserInfo user = new UserInfo();
		user.setId(8);
		app().setUserInfo(user);
		// Of the two plan pushes, the one whose message is "0-0-1-0" is expected to keep that as
		// its type, and the plain one gets type "no".
		show("1", "新方案", "0-0-1-0", null, 0L);
		show("1", "新方案", "请查看新方案", null, 0L);
		show("2", "活动通知", "周六健步走", "早7点湖滨公园集合", 31L);
		show("3", "医生回复", "多喝水", null, 0L);
		// Opening ChatActivity splits the two replies: the one sent before it opened stays unread,
		// and the one sent while it is open is stored as read.
		open(ChatActivity.class);
		show("3", "医生回复", "少熬夜", null, 0L);

		List<MsgBean> plans = stored(user, "1", null);
		assertEquals(2, plans.size());
		assertEquals("0-0-1-0", plans.get(0).getType());
		assertEquals("no", plans.get(1).getType());
		assertEquals("新方案", plans.get(1).getMsgTitle());
		assertEquals("请查看新方案", plans.get(1).getMsgDetail());
		// Pushes shown with id 0 carry no NOTIFICATION_ID extra, so no plan row is expected under
		// businessInstanceId 0.
		assertEquals(0, stored(user, "1", 0L).size());

		MsgBean activity = stored(user, "2", 31L).get(0);
		assertEquals("content given: the message is the title", "周六健步走", activity.getMsgTitle());
		assertEquals("早7点湖滨公园集合", activity.getMsgDetail());
		assertFalse(activity.getReadState());
		assertEquals("no", activity.getType());

		List<MsgBean> replies = stored(user, "3", null);
		assertEquals(2, replies.size());
		assertEquals("1", replies.get(0).getType());
		assertFalse("chat closed: unread", replies.get(0).getReadState());
		assertTrue("chat open: read", replies.get(1).getReadState());
		assertEquals("少熬夜", replies.get(1).getMsgDetail());
	}

	@Test
	public void theHomeBadgeFollowsPushesOnlyWhileHomeIsOnTop() throws Exception {
		UserInfo user = new UserInfo();
		user.setId(9);
		app().setUserInfo(user);
		HomeActivity home = open(HomeActivity.class);
		TextView badge = (TextView) home.findViewById(R.id.text_home);
		assertEquals(View.GONE, badge.getVisibility());
		send("NOTIFICATION_TX", "2", "5");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		home.findViewById(R.id.health_plan).performClick();
		// follow opens MainTabActivity from the plan entry's intent, and openTab opens its current
		// tab, so PlanActivity is on top with HomeActivity below it.
		PlanActivity plan = (PlanActivity) openTab(follow());
		send("NOTIFICATION_TX", "1", "3");
		assertEquals("3", ((TextView) plan.findViewById(R.id.textView1)).getText().toString());
		// The plan screen takes the push's message "3", while Home's badge keeps "2" because Home
		// is not on top.
		assertEquals("2", badge.getText().toString());

		open(ChatActivity.class);
		send("NOTIFICATION_MESSAGE", "4", "您好");
		assertEquals("2", badge.getText().toString());

		HomeActivity again = open(HomeActivity.class);
		send("NOTIFICATION_MESSAGE", "4", "您好");
		assertEquals("4", ((TextView) again.findViewById(R.id.text_home)).getText().toString());
	}

	private static void send(String action, String type, String message) {
		app().sendBroadcast(new Intent("com.leading.xmpp_client." + action)
				.putExtra("NOTIFICATION_TYPE", type).putExtra("NOTIFICATION_MESSAGE", message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null content still adds the extra with a null value, but an id of 0 leaves NOTIFICATION_ID
	 * out altogether.
	 */
	private static void show(String type, String title, String message, String content, long id) {
		Intent push = new Intent("com.leading.xmpp_client.SHOW_NOTIFICATION").putExtra("NOTIFICATION_TYPE", type)
				.putExtra("NOTIFICATION_TITLE", title).putExtra("NOTIFICATION_MESSAGE", message)
				.putExtra("NOTIFICATION_CONTENT", content);
		if (id != 0) {
			push.putExtra("NOTIFICATION_ID", id);
		}
		app().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the rows of one group and user, narrowed to one business id when id is given,
	 * ordered by msgId; callers treat index 0 as the push shown first.
	 */
	private static List<MsgBean> stored(UserInfo user, String group, Long id) {
		DataBaseManager db = new DataBaseManager(app());
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("group_Id", db.getMsgGroup(group));
		values.put("userId", user.getId());
		if (id != null) {
			values.put("businessInstanceId", id);
		}
		return db.getMsgBeanDAO().queryForFieldValuesOrderby(values, "msgId", true);
	}
}
