/*
 * Drives the account screens through their widgets against the portal server: routing at start,
 * login, registration with its SMS code, profile completion, password recovery and change, the
 * home menu and the title bars. Customers are made through AppCase.customer, each under its own
 * mobile number. The tests check the hints shown, the screen the app starts next, the saved
 * userName, userPass and custId preferences, and ServiceManager.running. Each test first resets
 * the preferences singleton and that flag. Small helpers type into fields, click views, wait for a
 * hint and let it expire, and run a login from a fresh LoginActivity.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.portal.PortalServer;
import com.drataza.utils.ShareInstance;
import com.leading.xmpp_client.server.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs, each run from its screen as a user runs it, against the portal stand-in. */
public class AccountJobsTest extends AppCase {

	@Before
	public void fresh() {
		// one preferences file for the whole JVM: start each test afresh, made as the splash makes it
		ReflectionHelpers.setStaticField(ShareInstance.class, "instance", null);
		// Recreated at once with the application context, so screens that call getInstance(null)
		// before setting a context still get an instance.
		ShareInstance.getInstance(app());
		// Cleared so a test can tell whether its own flow started the service.
		ServiceManager.running = false;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for a hint, then lets it go. */
	private static void hint(String text) {
		await(() -> hints().contains(text));
		// Moves the looper clock 3.1 s on, so the hint is hidden before the next hints() check.
		elapse(3100);
	}

	private static Activity login(String mobile, String password) throws InterruptedException {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.editUserName, mobile);
		type(login, R.id.editPassWord, password);
		Thread.sleep(800); // the button ignores a click within 800 ms of the last
		click(login, R.id.buLogin);
		// Returns without waiting; callers then await either a hint or isFinishing.
		return login;
	}

	@Test
	public void startOpensLoginWithoutUserAndLogsInASavedOne() throws Exception {
		open(SplashActivity.class);
		// With no saved user, the splash delay leads to LoginActivity.
		elapse(2000);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		customer("13805000001", "secret1", "张三", 1);
		// The login saves the credentials, and started() then drains the recorded intents so the
		// next assertion sees only the splash's.
		await(login("13805000001", "secret1")::isFinishing);
		started();
		// The login just set the flag, so it is cleared again to let the wait below see the
		// splash's automatic login set it.
		ServiceManager.running = false;
		open(SplashActivity.class);
		await(() -> ServiceManager.running);
		assertNull(ShadowDialog.getLatestDialog()); // the newest version is this one
		elapse(2000);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void startOpensLoginWhenTheServerFailsTheAutoLogin() throws Exception {
		customer("13805000081", "secret81", "陈八", 1);
		// The saved credentials make the splash try an automatic login, which the 503 answer below
		// makes fail.
		ShareInstance.getInstance(app()).getEditor().putString("userName", "13805000081")
				.putString("userPass", "secret81").commit();
		try (AutoCloseable down = answer("/app/login.htm", 503, "Service Unavailable")) {
			open(SplashActivity.class);
			// The clock moves on 100 ms at a time, so the splash's delayed posts run while the
			// login reply comes back.
			await(() -> {
				elapse(100);
				return shadowOf(app()).peekNextStartedActivity() != null;
			});
			assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void loginRefusesWrongInputsAndOpensHome() throws Exception {
		customer("13805000011", "secret11", "李四", 2);
		customer("13805000012", "secret12", null, 0);
		// In order: a ten-digit number, a five-character password, a number no customer was made
		// with, and a wrong password for a known number.
		login("1380500001", "secret11");
		hint("请输入正确的手机号");
		login("13805000011", "12345");
		hint("请输入6~16位的密码");
		login("13805000019", "secret19");
		hint("登录失败，请检查账号密码");
		login("13805000011", "secret12");
		hint("密码错误");

		Activity login = login("13805000011", "secret11");
		await(login::isFinishing);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(ServiceManager.running);
		assertEquals("13805000011", ShareInstance.getInstance(app()).getSp().getString("userName", ""));
		assertEquals("secret11", ShareInstance.getInstance(app()).getSp().getString("userPass", ""));
		// custId holds the id of the user who logged in.
		assertEquals(app().getUserInfo().getId(), ShareInstance.getInstance(app()).getSp().getInt("custId", -1));

		// a second user, whose profile is incomplete, is the one the next start logs in
		login("13805000012", "secret12");
		hint("您的基本信息不完整，即将进入完善页面");
		// peekNextStartedActivity leaves the intent in place for started() to read.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(RegisterMoreActivity.class.getName(), started().getComponent().getClassName());
		// A successful login overwrites the saved credentials even when the profile is incomplete.
		assertEquals("13805000012", ShareInstance.getInstance(app()).getSp().getString("userName", ""));
		assertEquals("secret12", ShareInstance.getInstance(app()).getSp().getString("userPass", ""));
	}

	@Test
	public void backOnLoginAsksAndClosesEveryScreen() throws Exception {
		Activity about = open(AboutUsActivity.class);
		LoginActivity login = open(LoginActivity.class);
		// Back arrives as a key event; the confirm button then finishes every open screen,
		// AboutUsActivity included.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.d7h_dialog_enter).performClick();
		assertTrue(login.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void registerChecksItsInputsAndTheCode() throws Exception {
		customer("13805000021", "secret21", "王五", 1);
		// Kept as a controller so the screen can be paused once registration moves on.
		ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity reg = controller.get();
		// A number that is already registered is refused; a new one starts the 60-second countdown
		// and disables the button.
		type(reg, R.id.phonenumedite, "13805000021");
		click(reg, R.id.checkwdbtn);
		hint("用户名已存在");
		type(reg, R.id.phonenumedite, "13805000022");
		click(reg, R.id.checkwdbtn);
		await(() -> ((TextView) reg.findViewById(R.id.checkwdbtn)).getText().toString().equals("60秒后再次获取"));
		assertFalse(reg.findViewById(R.id.checkwdbtn).isEnabled());
		hint("验证码发送中...");
		click(reg, R.id.clausetext);
		assertEquals(AgreementActivity.class.getName(), started().getComponent().getClassName());

		// The checks fire in a fixed order (agreement box, empty number, empty code, password
		// length, mismatch, wrong code), and each step fills one field to reach the next.
		click(reg, R.id.stratRegistbtn);
		hint("请查看安禾医疗免责条款，并选择");
		reg.findViewById(R.id.agreecheckBox).performClick();
		type(reg, R.id.phonenumedite, "");
		click(reg, R.id.stratRegistbtn);
		hint("手机号码不能为空");
		type(reg, R.id.phonenumedite, "13805000022");
		click(reg, R.id.stratRegistbtn);
		hint("输入的验证码不能为空");
		// A one-character code passes the empty check, so the password length is checked next.
		type(reg, R.id.checkwddite, "1");
		click(reg, R.id.stratRegistbtn);
		hint("密码长度在6~16位之间");
		type(reg, R.id.passwdedite, "secret22");
		type(reg, R.id.passwdeditemore, "secret23");
		click(reg, R.id.stratRegistbtn);
		hint("两次密码不一致");
		type(reg, R.id.passwdeditemore, "secret22");
		String code = PortalServer.getSmsCode("13805000022");
		// A code that surely differs from the issued one: "111111" if the issued code happens to
		// be "000000", else "000000".
		type(reg, R.id.checkwddite, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.stratRegistbtn);
		hint("验证码错误");
		type(reg, R.id.checkwddite, code);
		click(reg, R.id.stratRegistbtn);
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		controller.pause();
		assertEquals(RegisterMoreActivity.class.getName(), started().getComponent().getClassName());

		// started again, the app logs the new customer in and asks for the profile
		open(SplashActivity.class);
		hint("您的基本信息不完整，即将进入完善页面");
		assertEquals(RegisterMoreActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void profileIsCheckedAndSaved() throws Exception {
		int id = customer("13805000031", "secret31", null, 0).getId();
		Activity more = open(RegisterMoreActivity.class, new Intent(app(), RegisterMoreActivity.class).putExtra("id", id));
		// A digit fails the Chinese-or-English check; an empty name passes that check and is
		// caught by the separate empty check.
		type(more, R.id.edit_username, "周1");
		click(more, R.id.btn_Registmore);
		hint("姓名只能是汉字或英文");
		type(more, R.id.edit_username, "");
		click(more, R.id.btn_Registmore);
		hint("请填写姓名");
		type(more, R.id.edit_username, "周Ann");
		click(more, R.id.btn_Registmore);
		hint("请填写出生日期");
		// One click shows the sex_gilr drawable, and the saved gender below is then 2.
		click(more, R.id.imgbtn_sexregistermore);
		assertEquals(R.drawable.sex_gilr, shadowOf(more.findViewById(R.id.imgbtn_sexregistermore).getBackground()).getCreatedFromResId());
		click(more, R.id.img_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May and the field shows 1985-05-20.
		picker.updateDate(1985, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EditText date = more.findViewById(R.id.edit_userdate);
		await(() -> date.getText().toString().equals("1985-05-20"));
		click(more, R.id.btn_Registmore);
		await(more::isFinishing);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(ServiceManager.running);
		assertEquals("周Ann", app().getUserInfo().getRealName());
		assertEquals(2, app().getUserInfo().getGender());
		assertEquals("1985-05-20", app().getUserInfo().getBirthday());
	}

	@Test
	public void recoveredPasswordReplacesTheOldOne() throws Exception {
		customer("13805000041", "secret41", "吴九", 1);
		Activity find = open(FindPwdActivity.class);
		// A number no customer was made with gets the failure hint.
		type(find, R.id.inputphonenumEdit_1, "13805000049");
		click(find, R.id.getcheckcodebut);
		hint("获取验证码失败");
		type(find, R.id.inputphonenumEdit_1, "13805000041");
		click(find, R.id.getcheckcodebut);
		click(find, R.id.getcheckcodebut); // again before the reply: still one countdown, a second a second
		settle();
		// settle lets both code requests return; this wait and one looper pass then let the
		// countdown tick before its label is read.
		Thread.sleep(3500);
		await(() -> true);
		String left = ((TextView) find.findViewById(R.id.getcheckcodebut)).getText().toString();
		// The label is "N秒后再次获取"; removing the suffix leaves N, which must still be at least 55.
		assertTrue(left, Integer.parseInt(left.replace("秒后再次获取", "")) >= 55);
		hint("验证码发送中...");
		type(find, R.id.nextedit, PortalServer.getSmsCode("13805000041"));
		click(find, R.id.nextbutton);
		await(find::isFinishing);
		// Opens the screen that FindPwdActivity started, with its intent.
		Activity modify = follow();
		type(modify, R.id.inputNewwd, "newpass41");
		type(modify, R.id.insurePw, "newpass42");
		click(modify, R.id.finish);
		hint("输入密码不一致");
		type(modify, R.id.insurePw, "newpass41");
		click(modify, R.id.finish);
		await(modify::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

		// The old password now gets the wrong-password hint, and the new one reaches home.
		login("13805000041", "secret41");
		hint("密码错误");
		Activity login = login("13805000041", "newpass41");
		await(login::isFinishing);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Opens the home screen's menu and gives its rows. */
	private static ListView menu(Activity home) {
		click(home, R.id.home_menu);
		// Runs the pending main-looper work so the list is filled before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return home.findViewById(R.id.list_set);
	}

	@Test
	public void menuShowsTheUserAndItsRowsWork() throws Exception {
		customer("13805000051", "secret51", "郑十", 1);
		await(login("13805000051", "secret51")::isFinishing);
		// Built from the intent the login started, and kept as a controller so it can be paused
		// and resumed around the profile screen.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, started()).setup();
		HomeActivity home = controller.get();
		ListView rows = menu(home);
		TextView name = home.findViewById(R.id.user_name);
		assertEquals("郑十", name.getText().toString());
		StringBuilder texts = new StringBuilder();
		// Each row is rendered through getView and its texts are joined; the fifth row carries the
		// version after tab characters.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			texts.append(texts(rows.getAdapter().getView(i, null, rows)));
		}
		assertEquals("个人信息\n修改密码\n意见反馈\n关于我们\n检查更新\t\t\t\t\t\t\t\tv1.0\n注销登录\n", texts.toString());

		rows.performItemClick(null, 0, 0);
		// Paused while the profile screen runs; on resume, home shows the changed name.
		controller.pause();
		Activity info = follow();
		type(info, R.id.edit_usernameuserinfo, "郑十一");
		click(info, R.id.btn_userinfo);
		await(info::isFinishing);
		controller.resume();
		assertEquals("郑十一", name.getText().toString());

		// Rows by position: 2 feedback, 3 about, 4 update check (already the newest), 5 logout,
		// which after confirming finishes home, starts login and clears ServiceManager.running.
		rows.performItemClick(null, 2, 0);
		assertEquals(FeedbackActivity.class.getName(), started().getComponent().getClassName());
		rows.performItemClick(null, 3, 0);
		assertEquals(AboutUsActivity.class.getName(), follow().getClass().getName());
		rows.performItemClick(null, 4, 0);
		hint("您的软件v1.0是最新版本");
		rows.performItemClick(null, 5, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.d7h_dialog_enter).performClick();
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(ServiceManager.running);
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		customer("13805000061", "secret61", "冯一", 1);
		HomeActivity home = open(HomeActivity.class);
		menu(home).performItemClick(null, 1, 0);
		Activity pwd = follow();
		// A wrong old password is refused; with the right one, both the password screen and home
		// finish and login starts.
		type(pwd, R.id.edit_oldpwd_updatapwd, "secret60");
		type(pwd, R.id.edit_newpwd_updatapwd, "newpass61");
		type(pwd, R.id.edit_confirmnewpwd_updatapwd, "newpass61");
		click(pwd, R.id.btn_updatapwd);
		hint("旧密码不正确");
		type(pwd, R.id.edit_oldpwd_updatapwd, "secret61");
		click(pwd, R.id.btn_updatapwd);
		await(home::isFinishing);
		assertTrue(pwd.isFinishing());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		login("13805000061", "secret61");
		hint("密码错误");
		await(login("13805000061", "newpass61")::isFinishing);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void titleBarsGoBackOrHome() {
		// titlebar_left finishes its own screen; titlebar_right finishes both open screens here
		// and starts home.
		Activity about = open(AboutUsActivity.class);
		click(about, R.id.titlebar_left);
		assertTrue(about.isFinishing());
		Activity agreement = open(AgreementActivity.class);
		Activity pwd = open(UpdatePwdActivity.class);
		click(pwd, R.id.titlebar_right);
		assertTrue(agreement.isFinishing());
		assertTrue(pwd.isFinishing());
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
	}
}
