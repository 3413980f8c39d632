package com.drataza.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calberen.baselibrary.db.DataBaseManager;
import com.calberen.baselibrary.entity.MsgBean;
import com.drataza.AppCase;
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
		app().sendBroadcast(new Intent("com.leading.xmpp_client.SHOW_NOTIFICATION")
				.putExtra("NOTIFICATION_TYPE", "4").putExtra("NOTIFICATION_TITLE", "体检提醒")
				.putExtra("NOTIFICATION_MESSAGE", "明天上午体检").putExtra("NOTIFICATION_ID", 12L));
		shadowOf(Looper.getMainLooper()).idle();

		DataBaseManager db = new DataBaseManager(app());
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("group_Id", db.getMsgGroup("4"));
		values.put("userId", user.getId());
		values.put("businessInstanceId", 12);
		List<MsgBean> stored = db.getMsgBeanDAO().queryForFieldValuesTwo(values);
		assertEquals(1, stored.size());
		assertEquals("体检提醒", stored.get(0).getMsgTitle());
		assertEquals("明天上午体检", stored.get(0).getMsgDetail());
		assertFalse(stored.get(0).getReadState());
	}
}
