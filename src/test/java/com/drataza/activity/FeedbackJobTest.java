/*
 * Drives the feedback screen end to end under Robolectric, from the home menu's third entry to the
 * screen that follow() returns. An empty submission must show only the empty-content hint and open
 * no dialog. Padded text must then reach the portal server trimmed and under the fixed title, and
 * the thank-you dialog's confirm button must dismiss the dialog and finish the screen.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.bean.UserInfo;
import com.drataza.portal.PortalServer;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Feedback from the menu.
 */
public class FeedbackJobTest extends AppCase {

	@Test
	public void feedbackIsSentAndTheServersThanksCloseTheScreen() throws Exception {
		UserInfo user = customer("13818000011", "abc123", "钱涛", 1);
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.home_menu).performClick();
		// Runs the work the menu click queued on the main looper, so the menu's list exists before
		// it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) home.findViewById(R.id.list_set);
		// Position 2 with id 2 is the third row; no row view is passed.
		menu.performItemClick(null, 2, 2);
		Activity feedback = follow();
		assertEquals(FeedbackActivity.class, feedback.getClass());

		feedback.findViewById(R.id.commit_feedback).performClick();
		await(() -> hints().contains("提交的意见不能为空"));
		// The empty case must stop at the hint, before any dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());

		((EditText) feedback.findViewById(R.id.edt_feedback_massage)).setText("  预约页面的日期能否默认明天？ ");
		feedback.findViewById(R.id.commit_feedback).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(texts(thanks.getWindow().getDecorView()).contains("感谢您的反馈，我们会尽快处理！"));
		// Reads the server's static list of posted ideas by reflection; findFirst().get() throws
		// if no idea carries this customer's id.
		List<JsonObject> ideas = ReflectionHelpers.getStaticField(PortalServer.class, "ideas");
		JsonObject idea = ideas.stream()
				.filter(i -> i.get("customerId").getAsInt() == user.getId()).findFirst().get();
		// The typed text's leading and trailing spaces must be gone.
		assertEquals("预约页面的日期能否默认明天？", idea.get("content").getAsString());
		assertEquals("手机意见反馈", idea.get("title").getAsString());

		thanks.findViewById(R.id.d7h_dialog_enter).performClick();
		assertTrue(!thanks.isShowing() && feedback.isFinishing());
	}
}
