/*
 * Drives the expert-appointment screens reached from HomeActivity through Robolectric, each test
 * registering a customer, clicking real views and then waiting on toasts, dialogs and started
 * activities. A click starts an activity, follow() or next() picks it up, and later asserts read
 * that screen's views or the portal's JSON replies. PortalServer setters arrange the balance and
 * the service dates before a screen loads them. The private helpers at the end wrap the repeated
 * steps: reaching the experts entry, waiting for a started screen or a toast, pressing a confirm
 * dialog's enter button, building a list row and pulling a row's clickable links.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.bean.UserInfo;
import com.drataza.portal.PortalServer;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Expert appointments behind the VIP card.
 */
public class AppointmentJobsTest extends AppCase {

	/**
	 * A customer with no service lands on the index screen, which offers buying or activating a
	 * card. The buy path is refused for lack of balance and ends on StandActivity. The activate
	 * path rejects empty fields one at a time and then a wrong number and password pair.
	 */
	@Test
	public void withoutAServiceTheCardMustBeBoughtOrActivated() throws Exception {
		customer("13818000001", "abc123", "李明", 1);
		Activity index = expertsFromHome();
		// Without a service, expertsFromHome lands on the index; in
		// anAppointmentIsBookedEditedAndCancelled a running service leads straight to the form
		// instead.
		assertEquals(AppointmentExpertsIndexActivity.class, index.getClass());
		String shown = texts(index.getWindow().getDecorView());
		assertTrue(shown, shown.contains("专家预约\n") && shown.contains("《专家预约》"));

		// buying: the stand-in's balance is 0, the card costs 5000
		index.findViewById(R.id.appointment_experts_index_hykgm_btn).performClick();
		Activity buyIndex = follow();
		assertEquals(BuyVIPIndexActivity.class, buyIndex.getClass());
		// The texts are read only once the scroll view is visible, which this test takes as the
		// sign that the buy screen has been filled.
		await(() -> buyIndex.findViewById(R.id.buy_vip_scroll).getVisibility() == View.VISIBLE);
		shown = texts(buyIndex.getWindow().getDecorView());
		assertTrue(shown, shown.contains("您的账户余额：0.0元") && shown.contains("●体检（1次）"));
		buyIndex.findViewById(R.id.buy_vip_index_submit_btn).performClick();
		Activity buyShow = follow();
		buyShow.findViewById(R.id.buy_vip_show_submit_btn).performClick();
		// enter() confirms the purchase in the dialog the show screen opens, and the purchase is
		// then refused with the insufficient-balance toast.
		enter();
		hint("余额不足");
		// Advancing 1500 ms is what lets the StandActivity start be seen, and by then both buy
		// screens must be finishing.
		elapse(1500);
		assertEquals(StandActivity.class, follow().getClass());
		assertTrue(buyIndex.isFinishing() && buyShow.isFinishing());

		// activating: empty fields are refused here, any card by the stand-in
		index.findViewById(R.id.appointment_experts_index_hykjh_btn).performClick();
		Activity card = follow();
		await(() -> card.findViewById(R.id.reg_linear).getVisibility() == View.VISIBLE);
		// With no service, the card screen shows reg_linear and toasts that no service is open.
		hint("您还没有开通服务");
		card.findViewById(R.id.card_submit).performClick();
		// The checks run in order: the empty number is reported first, so the password message
		// only appears once VIP0001 has been typed.
		hint("激活卡号不能为空！");
		((EditText) card.findViewById(R.id.card_num)).setText("VIP0001");
		card.findViewById(R.id.card_submit).performClick();
		hint("激活密码不能为空！");
		((EditText) card.findViewById(R.id.card_pass)).setText("123456");
		card.findViewById(R.id.card_submit).performClick();
		// With both fields filled, the portal rejects the pair and reg_linear stays visible, so
		// the screen keeps asking for a card.
		hint("卡号或密码不正确，激活失败");
		assertEquals(View.VISIBLE, card.findViewById(R.id.reg_linear).getVisibility());
	}

	/**
	 * Buying with 6000 against the 5000 price leaves 1000. That amount is checked on
	 * BuyVIPOKActivity and again through /app/balance.htm, so the screen and the portal's record
	 * must agree.
	 */
	@Test
	public void aCardBoughtWith6000Leaves1000() throws Exception {
		UserInfo user = customer("13818000002", "abc123", "王芳", 2);
		PortalServer.setBalance(user.getId(), 6000);
		Activity buyIndex = open(BuyVIPIndexActivity.class);
		// Submitting only after 6000.0元 shows means the purchase runs against the balance set
		// above, not the 0.0 a new customer starts with.
		await(() -> texts(buyIndex.findViewById(R.id.buy_vip_index_line2_txt)).contains("6000.0元"));
		buyIndex.findViewById(R.id.buy_vip_index_submit_btn).performClick();
		Activity buyShow = follow();
		buyShow.findViewById(R.id.buy_vip_show_submit_btn).performClick();
		enter();
		// Success is picked up through next(), which waits for the start, because the purchase
		// goes through the portal before the OK screen opens.
		Activity ok = next();
		assertEquals(BuyVIPOKActivity.class, ok.getClass());
		assertEquals("您的账户余额：1000.0元", ((TextView) ok.findViewById(R.id.money)).getText().toString());
		assertTrue(buyIndex.isFinishing() && buyShow.isFinishing());
		// The balance reply carries the amount as its message string, so 6000 − 5000 reads back as
		// "1000.0".
		assertEquals("1000.0", new JSONObject(portal("/app/balance.htm",
				new JSONObject().put("id", user.getId()))).getString("message"));
	}

	/**
	 * A service running from 10 days ago to 205 days ahead makes the card screen show time_linear.
	 * The date range prints both ends with 日 after each, and the days left, 205, show as one digit
	 * drawable per ImageView.
	 */
	@Test
	public void anActiveServiceShowsItsDatesAndDaysLeft() throws Exception {
		UserInfo user = customer("13818000003", "abc123", "赵强", 1);
		Activity index = expertsFromHome();
		// The dates are taken relative to today, so the days left stay 205 whatever day the test
		// runs.
		LocalDate today = LocalDate.now();
		// The service is set after the index has opened, so the index still shows its no-service
		// state while the card screen, loaded afterwards, sees the service.
		PortalServer.setService(user.getId(), today.minusDays(10).toString(), today.plusDays(205).toString());
		index.findViewById(R.id.appointment_experts_index_hykjh_btn).performClick();
		Activity card = follow();
		await(() -> card.findViewById(R.id.time_linear).getVisibility() == View.VISIBLE);
		assertEquals(today.minusDays(10) + "日~" + today.plusDays(205) + "日",
				((TextView) card.findViewById(R.id.service_date)).getText().toString());
		// The three ImageViews hold the digits of 205 in order, 2, 0 and 5, as time<digit>_03
		// drawables.
		assertEquals(R.drawable.time2_03, digit(card, R.id.baiwei));
		assertEquals(R.drawable.time0_03, digit(card, R.id.shiwei));
		assertEquals(R.drawable.time5_03, digit(card, R.id.gewei));
		assertTrue("the experts' index closes", index.isFinishing());
	}

	/**
	 * With a running service the experts entry opens the form directly. The form is submitted
	 * empty, filled through the department dialog and the date picker, booked, edited to another
	 * doctor and then cancelled, and each list row's text is checked along the way.
	 */
	@Test
	public void anAppointmentIsBookedEditedAndCancelled() throws Exception {
		UserInfo user = customer("13818000004", "abc123", "孙丽", 2);
		// The end date 30 days ahead keeps the service running, which is what routes
		// expertsFromHome to the form instead of the index.
		PortalServer.setService(user.getId(), "2024-01-01", LocalDate.now().plusDays(30).toString());
		Activity form = expertsFromHome();
		assertEquals(AppointmentExpertsFormActivity.class, form.getClass());

		// nothing filled: red hints
		form.findViewById(R.id.appointment_experts_form_submit_btn).performClick();
		hint("您还没有填写完哦");
		EditText name = edit(form, R.id.appointment_experts_form_rename_edt);
		assertEquals("请填写预约人姓名...", name.getHint().toString());
		// An empty required field gets a red hint; 0xFFFF0000 is opaque red in ARGB.
		assertEquals(0xFFFF0000, name.getCurrentHintTextColor());
		TextView branch = (TextView) form.findViewById(R.id.appointment_experts_form_branch_txt);
		assertEquals("请选择...", branch.getText().toString());

		// the department dialog and the date picker
		form.findViewById(R.id.appointment_experts_form_xzks_ll).performClick();
		Dialog departments = ShadowDialog.getLatestDialog();
		ListView items = (ListView) departments.findViewById(R.id.d7h_list_dialog_listv_content);
		// Clicking item 4 both fills the branch text and dismisses the dialog, so the department
		// is picked in one click.
		items.performItemClick(null, 4, 4);
		assertEquals("心血管内科", branch.getText().toString());
		assertTrue(!departments.isShowing());
		EditText time = edit(form, R.id.appointment_experts_form_reserveTime_edt);
		time.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May and the field reads 2030-05-20.
		picker.updateDate(2030, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work posted by the button click before the field is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-05-20", time.getText().toString());

		name.setText("孙丽");
		edit(form, R.id.appointment_experts_form_mobile_edt).setText("13818000004");
		edit(form, R.id.appointment_experts_form_hospitalName_edt).setText("协和医院");
		edit(form, R.id.appointment_experts_form_doctorName_edt).setText("张");
		edit(form, R.id.appointment_experts_form_sickstate_edt).setText("心悸");
		form.findViewById(R.id.appointment_experts_form_submit_btn).performClick();
		// The booking goes through the portal, so next() waits for the list screen to start before
		// the toast is checked.
		Activity list = next();
		hint("预约成功");
		assertEquals(AppointmentExpertsListActivity.class, list.getClass());
		ListView rows = (ListView) list.findViewById(R.id.appointment_experts_list_listview);
		await(() -> rows.getAdapter().getCount() == 1);
		View row = row(rows, 0);
		// A row under review shows both links in its last column, cancel first and edit second,
		// which is the order span() indexes them by.
		assertEquals("2030-05-20\n预约协和医院 张大夫\n审核中\n取消\n\n编辑\n", texts(row));

		// edit: the form comes back filled in and updates it
		span(row, 1).onClick(row);
		Activity again = follow();
		// Opened with a reservation, the form labels its submit button 更新 and brings the chosen
		// branch back.
		assertEquals("更新", ((TextView) again.findViewById(R.id.appointment_experts_form_submit_btn)).getText());
		assertEquals("心血管内科", ((TextView) again.findViewById(R.id.appointment_experts_form_branch_txt)).getText());
		edit(again, R.id.appointment_experts_form_doctorName_edt).setText("刘");
		again.findViewById(R.id.appointment_experts_form_submit_btn).performClick();
		// The update opens a fresh list screen, so rows are read from rows2 from here on.
		Activity updated = next();
		hint("修改成功");
		ListView rows2 = (ListView) updated.findViewById(R.id.appointment_experts_list_listview);
		await(() -> rows2.getAdapter().getCount() == 1);
		row = row(rows2, 0);
		assertTrue(texts(row), texts(row).contains("预约协和医院 刘大夫\n审核中"));

		// cancel, for one under review
		span(row, 0).onClick(row);
		enter();
		hint("预约已取消");
		// The row is rebuilt from the adapter after the toast, so the cancelled state and the
		// "...." that replaces the links come from the refreshed data.
		row = row(rows2, 0);
		assertEquals("2030-05-20\n预约协和医院 刘大夫\n取消\n....\n", texts(row));
	}

	/**
	 * Thirteen reservations are added through the portal. The list shows a first page of 12,
	 * newest first, and two bottom-of-list scroll events sent before the reply add only the
	 * thirteenth.
	 */
	@Test
	public void theListLoadsTwelveAtATime() throws Exception {
		UserInfo user = customer("13818000005", "abc123", "周杰", 1);
		for (int i = 1; i <= 13; i++) {
			// The reserve time is day 10 + i, so 医院1 gets 2030-01-11 and 医院13 gets 2030-01-23.
			portal("/hd/reserve/addReserve.htm", new JSONObject().put("customerId", user.getId())
					.put("hospitalName", "医院" + i).put("doctorName", "医生").put("reserveTime", "2030-01-" + (10 + i)));
		}
		// the oldest one is being booked: no longer under review, it can only be edited
		int oldest = new JSONObject(portal("/hd/reserve/getReserve.htm", new JSONObject().put("customerId", user.getId())
				.put("pageNum", 2).put("pageSize", 12))).getJSONArray("jsondata").getJSONObject(0).getInt("id");
		// Page 2 with a page size of 12 holds only the 13th-newest reservation, the first one
		// added, so that is the one given state 2.
		portal("/hd/reserve/updateReserve.htm", new JSONObject().put("id", oldest).put("customerId", user.getId()).put("state", 2));
		// The list opens only after the update, so its pages already carry state 2 for the oldest
		// reservation.
		Activity list = open(AppointmentExpertsListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.appointment_experts_list_listview);
		await(() -> rows.getAdapter().getCount() == 12);
		// Row 0 holding 医院13 shows that the newest reservation comes first.
		assertTrue(texts(row(rows, 0)).contains("医院13"));
		// scrolled to the bottom, the list asks for the next page
		rows.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		// The screen's scroll listener is read from ListView's mOnScrollListener field so it can
		// be called directly with SCROLL_STATE_IDLE, as at the end of a user's scroll.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
		scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// and again before the reply: the page is added once
		scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> rows.getAdapter().getCount() >= 13);
		// settle, the sleep and a last await give a second page request time to land, so a count
		// still at 13 shows that the repeated call added nothing.
		settle();
		Thread.sleep(500); // the replies are parsed on threads of their own
		await(() -> true);
		assertEquals(13, rows.getAdapter().getCount());
		// Row 12 is 医院1, the oldest; its state 2 shows as 预约中 and leaves only the 编辑 link.
		assertTrue(texts(row(rows, 12)), texts(row(rows, 12)).endsWith("预约医院1 医生大夫\n预约中\n编辑\n"));
	}

	/**
	 * A reply with code 200 but no rows makes the list screen toast its parse error.
	 */
	@Test
	public void aReplyWithoutTheListShowsTheError() throws Exception {
		customer("13818000006", "abc123", "吴刚", 1);
		// The reply given for getReserve here has a code and an empty message but no jsondata
		// array, the array that rows are read from elsewhere in this test class.
		try (AutoCloseable reply = answer("/hd/reserve/getReserve.htm", 200, "{\"code\":200,\"message\":\"\"}")) {
			open(AppointmentExpertsListActivity.class);
			hint("亲，对不起，解析数据出错！");
		}
	}

	/** HomeActivity's expert appointments entry, and the screen it opens. */
	private static Activity expertsFromHome() throws Exception {
		// The screen reached depends on the customer's service: the index without one, the form
		// with a running one.
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.health_experts).performClick();
		return next();
	}

	/** Waits for the app to start a screen and opens it. */
	private static Activity next() throws Exception {
		// peekNextStartedActivity only looks and leaves the intent queued, so follow() can still
		// take it.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return follow();
	}

	/** Waits for a toast that shows the text. */
	private static void hint(String text) {
		await(() -> hints().contains(text));
	}

	/** Presses the enter button of the confirm dialog that shows. */
	private static void enter() {
		// Only the latest dialog is used, so enter() must come right after the click that opens
		// the confirm dialog, with no other dialog opened in between.
		ShadowDialog.getLatestDialog().findViewById(R.id.d7h_dialog_enter).performClick();
	}

	private static EditText edit(Activity a, int id) {
		// The cast is unchecked; a view of another type throws ClassCastException.
		return (EditText) a.findViewById(id);
	}

	private static View row(ListView list, int position) {
		// getView with a null convertView builds a new row on each call, so a row fetched before a
		// data change keeps its old texts and must be fetched again.
		return list.getAdapter().getView(position, null, list);
	}

	/** The n-th link (取消, 编辑) of a row's last column. */
	private static ClickableSpan span(View row, int n) {
		// The links are ClickableSpans inside one TextView, so they are found by their order in
		// the text and not by view id; asking for more spans than the row has throws
		// ArrayIndexOutOfBoundsException.
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.listview_appointment_experts_edit)).getText();
		return text.getSpans(0, text.length(), ClickableSpan.class)[n];
	}

	private static int digit(Activity a, int id) {
		// Robolectric's drawable shadow records the resource id the drawable was created from,
		// which the tests compare with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
