/*
 * Tests the online consult chat and the news list reached from HomeActivity, checking both what
 * the lists show and what DataBaseManager stores. Chat messages are read back from database group
 * "3" and news pushes from groups "2" and "4", through stored(), which queries by group and user
 * ordered by msgPubTime. Incoming chat messages and news pushes arrive as app broadcasts with the
 * xmpp_client actions. List paging is driven by calling the ListView's scroll listener directly.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MsgBean;
import com.calberen.baselibrary.util.DateUtil;
import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.bean.ActivityBo;
import com.drataza.bean.UserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ChatNewsJobsTest extends AppCase {

	/**
	 * The automatic reply added after a customer's message when it is the first of a chat or
	 * follows an hour of silence, as the chat tests check.
	 */
	private static final String BUSY = "亲，现在有点忙，请稍等片刻，我们会尽快回复您!";

	/** HomeActivity's online consult, from an empty message to the history of a reopened chat. */
	@Test
	public void consultChatFromHome() throws Exception {
		UserInfo user = customer("13817000001", "abc123", "周敏", 2);
		HomeActivity home = open(HomeActivity.class);
		ChatActivity chat = openChat(home);
		ListView list = (ListView) chat.findViewById(R.id.listview);

		chat.findViewById(R.id.btn_send).performClick();
		await(() -> hints().contains("发送消息不能为空"));
		assertEquals(0, list.getCount());

		// The first message of a chat gets the busy reply right after it in the list, yet only the
		// customer's own message is stored, with type "2" and marked read.
		send(chat, "最近血压偏高怎么办");
		assertEquals("最近血压偏高怎么办\n" + BUSY + "\n", contents(list));
		await(() -> stored(user).size() == 1);
		MsgBean kept = stored(user).get(0);
		assertEquals("最近血压偏高怎么办", kept.getMsgDetail());
		assertEquals("2", kept.getType());
		assertTrue(kept.getReadState());

		// A message pushed through this broadcast is appended to the open chat, making three rows.
		app().sendBroadcast(new Intent("com.leading.xmpp_client.NOTIFICATION_MESSAGE")
				.putExtra("NOTIFICATION_MESSAGE", "请少吃盐，按时服药"));
		await(() -> list.getCount() == 3);
		assertTrue(contents(list).endsWith("请少吃盐，按时服药\n"));

		// Reopening reloads the chat from the database, so only the stored message comes back:
		// neither the busy reply nor the pushed message was stored.
		chat.finish();
		ChatActivity again = openChat(home);
		ListView history = (ListView) again.findViewById(R.id.listview);
		assertEquals("最近血压偏高怎么办\n", contents(history));
		// not the first message any more, and within the hour: no busy reply
		send(again, "需要复查吗");
		assertEquals("最近血压偏高怎么办\n需要复查吗\n", contents(history));
	}

	/** The stand-in's refusal, and the busy reply after an hour's silence. */
	@Test
	public void chatRefusalAndBusyReplyAfterAnHour() throws Exception {
		// This user is set directly rather than made through customer(), so the portal refuses the
		// send and nothing is stored.
		UserInfo stranger = new UserInfo();
		stranger.setId(987654);
		app().setUserInfo(stranger);
		ChatActivity chat = openChat(open(HomeActivity.class));
		send(chat, "你好");
		await(() -> hints().contains("发送失败！"));
		assertEquals(0, stored(stranger).size());

		UserInfo user = customer("13817000002", "abc123", "钱伟", 1);
		DataBaseManager db = new DataBaseManager(app());
		// The message is inserted unread and dated 61 minutes back, one minute past the hour, so
		// the next message follows a silence and gets the busy reply.
		db.insertMessage(new MsgBean("上次的问题", DateUtil.getDateToString(
				new Date(System.currentTimeMillis() - 61 * 60 * 1000L), "yyyy-MM-dd HH:mm:ss"),
				false, db.getMsgGroup("3"), String.valueOf(user.getId()), "2"));
		chat = openChat(open(HomeActivity.class));
		ListView list = (ListView) chat.findViewById(R.id.listview);
		send(chat, "还在吗");
		assertEquals("上次的问题\n还在吗\n" + BUSY + "\n", contents(list));
		assertTrue("history is marked read", stored(user).get(0).getReadState());
	}

	/** A message sent before the history has loaded is kept in that history. */
	@Test
	public void messageSentBeforeTheHistoryLoadsIsKept() throws Exception {
		UserInfo user = customer("13817000004", "abc123", "吴刚", 1);
		// Unlike openChat, this sends before waiting for the history to load, so the send and the
		// load overlap.
		open(HomeActivity.class).findViewById(R.id.health_online).performClick();
		ChatActivity chat = (ChatActivity) follow();
		send(chat, "医生在吗");
		// settle() lets the send be stored before anything is read; the history loaded after 500
		// ms must then include it.
		settle();
		assertEquals(1, stored(user).size());
		elapse(500);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		assertEquals("医生在吗\n", contents(list));
	}

	/** HomeActivity's news, pages of 12 merged with type-4 pushes; a tapped one read and shown. */
	@Test
	public void newsFromHome() throws Exception {
		// A type-2 and a type-4 push are sent before the news screen opens. The list shows a page
		// of 12 items from the portal plus the type-4 push, 13 in all, ordered newest first, with
		// the type-4 push listed as type 2 and unread.
		UserInfo user = customer("13817000003", "abc123", "孙丽", 2);
		// This push has id 12 and the same title as one portal news item; that item is the one the
		// list then shows as unread.
		push("2", "健康步行活动报名", 12L);
		push("4", "体检报告已出", 0L);
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.health_news).performClick();
		LastNewActivity news = (LastNewActivity) follow();
		ListView list = (ListView) news.findViewById(R.id.last_new_listview);
		await(() -> list.getCount() == 13);
		ActivityBo first = (ActivityBo) list.getItemAtPosition(0);
		assertEquals("体检报告已出", first.getActivities());
		assertEquals(2, first.getType());
		assertFalse(first.isReadStatus());
		// createTime strings are compared lexically, which orders them by time only while they
		// share one fixed-width format.
		for (int i = 1; i < 13; i++) {
			String newer = ((ActivityBo) list.getItemAtPosition(i - 1)).getCreateTime();
			assertTrue(newer.compareTo(((ActivityBo) list.getItemAtPosition(i)).getCreateTime()) >= 0);
		}
		int walk = position(list, "健康步行活动报名");
		assertFalse("its push is unread", ((ActivityBo) list.getItemAtPosition(walk)).isReadStatus());
		// Whichever of rows 1 and 2 is not the walk item is a portal item without a push, and it
		// must show as read.
		assertTrue("no push, shown read", ((ActivityBo) list.getItemAtPosition(walk == 1 ? 2 : 1)).isReadStatus());

		// Opening an item marks it read both in the list and in the stored push of its group.
		list.performItemClick(null, walk, walk);
		ShowContentActivity shown = (ShowContentActivity) follow();
		String page = texts(shown.getWindow().getDecorView());
		assertTrue(page, page.contains("健康步行活动报名\n6月15日早7点湖滨公园集合"));
		assertTrue(((ActivityBo) list.getItemAtPosition(walk)).isReadStatus());
		assertTrue(stored(user, "2").get(0).getReadState());
		list.performItemClick(null, 0, 0);
		assertTrue(stored(user, "4").get(0).getReadState());

		// The first scroll to the end loads the next page, 2 more rows. The second, with all items
		// listed, must add none even after a second has passed.
		scrolledToEnd(list);
		await(() -> list.getCount() == 15);
		scrolledToEnd(list);
		elapse(1000);
		await(() -> true);
		assertEquals(15, list.getCount());
	}

	@Test
	public void newsDetailShowsTheMessageGiven() {
		LastNewDetailActivity detail = open(LastNewDetailActivity.class,
				new Intent(app(), LastNewDetailActivity.class).putExtra("message", "  本周六门诊照常  \n"));
		assertEquals("本周六门诊照常\n", texts(detail.getWindow().getDecorView()));
	}

	private static ChatActivity openChat(HomeActivity home) throws Exception {
		// Waits 500 ms and for an adapter, so the history is in the list before a test sends
		// anything.
		home.findViewById(R.id.health_online).performClick();
		ChatActivity chat = (ChatActivity) follow();
		elapse(500);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		return chat;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static String contents(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			sb.append(((MsgBean) list.getItemAtPosition(i)).getMsgDetail()).append('\n');
		}
		return sb.toString();
	}

	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((ActivityBo) list.getItemAtPosition(i)).getActivities())) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	/** The list stops at its last row, as after a user's scroll. */
	private static void scrolledToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// Measuring and laying out the list at 1080x1920 gives it child views, so its visible
		// positions follow the selection before the listener is called.
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void push(String type, String title, long id) {
		app().sendBroadcast(new Intent("com.leading.xmpp_client.SHOW_NOTIFICATION").putExtra("NOTIFICATION_TYPE", type)
				.putExtra("NOTIFICATION_TITLE", title).putExtra("NOTIFICATION_MESSAGE", title + "详情")
				.putExtra("NOTIFICATION_ID", id));
		// The always-true await is used for its side effect, letting the broadcast be handled
		// before the caller goes on.
		await(() -> true);
	}

	private static List<MsgBean> stored(UserInfo user) {
		// Group "3" is the one the chat tests read their messages from.
		return stored(user, "3");
	}

	private static List<MsgBean> stored(UserInfo user, String group) {
		DataBaseManager db = new DataBaseManager(app());
		Map<String, Object> values = new HashMap<String, Object>();
		// The query filters on group id and user id together, so other users' messages and other
		// groups are left out.
		values.put("group_Id", db.getMsgGroup(group));
		values.put("userId", user.getId());
		return db.getMsgBeanDAO().queryForFieldValuesOrderby(values, "msgPubTime", true);
	}
}
