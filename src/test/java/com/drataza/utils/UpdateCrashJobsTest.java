/*
 * Tests the update check, run from the home menu and from SplashActivity, and the crash path
 * through CrashHandler and ErrorService. PortalServer keeps the newest version between the tests
 * of the class, so it is read before each test and set back afterwards. An offer is a D7HDialog
 * that appears only after the app's threads get the portal's reply, so offer waits for it. The
 * crash test swaps in a recording default handler and refuses every System.exit, so the process
 * lives on to be checked.
 */
package com.drataza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.activity.HomeActivity;
import com.drataza.activity.SplashActivity;
import com.drataza.bean.UserInfo;
import com.drataza.cache.Cache;
import com.drataza.portal.PortalServer;
import com.drataza.ui.D7HDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The update check and crash reports. */
public class UpdateCrashJobsTest extends AppCase {

	private JSONObject newest;

	@Before
	public void keepNewestVersion() throws Exception {
		newest = new JSONObject(portal("/appVersions/newest.htm", new JSONObject())).getJSONObject("jsondata");
	}

	@After
	public void restoreNewestVersion() throws Exception {
		PortalServer.setNewestVersion(newest.getString("code"), newest.getInt("versionCode"), newest.getString("desc"));
	}

	private static SharedPreferences.Editor prefs() {
		return ShareInstance.getInstance(app()).getEditor();
	}

	/**
	 * Runs the main looper until the latest dialog is a D7HDialog, with await's 30 s limit.
	 */
	private static D7HDialog offer() {
		await(() -> ShadowDialog.getLatestDialog() instanceof D7HDialog);
		return (D7HDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theMenuRowSaysCurrentOffersANewerVersionAndRefusesAFileNotOfThisApp() throws Exception {
		customer("13819000061", "abc123", "赵更新", 1);
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.home_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = home.findViewById(R.id.list_set);
		// Row 4 of the settings menu is the update entry; its text pairs the label with the
		// running version, v1.0.
		View row = menu.getAdapter().getView(4, null, menu);
		assertTrue(((TextView) row).getText().toString().matches("检查更新\\s+v1.0"));

		menu.performItemClick(row, 4, 0);
		await(() -> hints().contains("您的软件v1.0是最新版本"));
		// The portal still names v1.0 as newest, so the check shows only a hint and no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		PortalServer.setNewestVersion("1.1", 2, "体检照片可以批量上传");
		menu.performItemClick(row, 4, 0);
		D7HDialog offer = offer();
		String shown = texts(offer.getWindow().getDecorView());
		assertTrue(shown, shown.contains("发现新版本是否更新\n体检照片可以批量上传\n取消"));
		offer.findViewById(R.id.d7h_dialog_enter).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing() && progress.findViewById(R.id.update_bar) != null);

		await(() -> hints().contains("更新失败"));
		List<ShadowLog.LogItem> read = ShadowLog.getLogsForTag("EEEEEEEE");
		// The download is refused. The last log under that tag is the length, written as a decimal
		// string, of the body PortalServer sends for the file. No progress dialog, no apk file and
		// no started screen remain.
		assertEquals("portal stand-in: this is not an app package".length() + "", read.get(read.size() - 1).msg);
		assertFalse(progress.isShowing());
		assertFalse(new File(Cache.BASE_LOCAL_FOLDER + "drataza1.1.apk").exists());
		assertNull(started());
	}

	@Test
	public void theSplashLogsInOnTheCurrentVersionAndOffersANewerOneThatCanBeLeft() throws Exception {
		UserInfo user = customer("13819000062", "abc123", "钱启动", 2);
		prefs().putString("userName", "13819000062").putString("userPass", "abc123").commit();
		open(SplashActivity.class);
		// custId matching the user's id shows that the splash login with the saved name and
		// password has finished; 2000 ms later HomeActivity is started.
		await(() -> ShareInstance.getInstance(app()).getSp().getInt("custId", -1) == user.getId());
		elapse(2000);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());

		PortalServer.setNewestVersion("1.1", 2, "修复了登录问题");
		SplashActivity splash = open(SplashActivity.class);
		D7HDialog offer = offer();
		// From the splash, the offer's cancel button reads 退出 rather than 取消. Pressing it finishes
		// the splash, so nothing starts even after 3000 ms.
		assertTrue(texts(offer.getWindow().getDecorView()).contains("修复了登录问题\n退出"));
		offer.findViewById(R.id.d7h_dialog_cancel).performClick();
		assertTrue(splash.isFinishing());
		elapse(3000);
		assertNull(started());
	}

	@Test
	public void anUncaughtExceptionIsWrittenUploadedThenTheFileDeleted() throws Exception {
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		UserInfo user = customer("13819000063", "abc123", "孙崩溃", 1);
		prefs().putInt("custId", user.getId()).putString("userName", "13819000063").commit();
		// Android's own handler is there before the app starts; DrataZaApplication's start is redone over it
		List<Throwable> system = new CopyOnWriteArrayList<Throwable>();
		// This recorder takes the place of Android's handler. Running init again installs
		// CrashHandler over it, and the assertions expect each exception to be passed on to the
		// recorder.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> system.add(e));
		CrashHandler.getInstance().init(app());
		HomeActivity home = open(HomeActivity.class);
		File log = new File(Cache.BASE_LOCAL_FOLDER + "/error.txt");
		// the log can't be written (a folder holds its place): Android's handler still gets the exception
		log.mkdirs();
		Thread unwritten = new Thread(() -> {
			throw new IllegalStateException("存储已满");
		});
		unwritten.start();
		unwritten.join();
		assertEquals("存储已满", system.get(0).getMessage());
		// Removing the folder frees the path, so the next crash log can be written there.
		log.delete();

		// The handler and the service end the process: System.exit is refused and counted
		List<Integer> exits = new CopyOnWriteArrayList<Integer>();
		// Allows every permission but refuses System.exit after recording its status, so the JVM
		// survives both exits.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("上传失败", new NullPointerException("照片为空"));
			});
			worker.start();
			worker.join();
			assertEquals("上传失败", system.get(1).getMessage());
			assertTrue(home.isFinishing());
			// By now the handler has written the trace with its cause, finished the open
			// HomeActivity and tried once to exit with status 1.
			assertEquals(List.of(1), exits);
			String written = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(written, written.startsWith("java.lang.IllegalStateException: 上传失败")
					&& written.contains("Caused by: java.lang.NullPointerException: 照片为空"));

			Intent service = shadowOf(app()).getNextStartedService();
			assertEquals(ErrorService.class.getName(),
					app().getPackageManager().resolveService(service, 0).serviceInfo.name);
			// Creating the service is expected to upload the log, delete the file and exit a
			// second time; await waits for that exit.
			Robolectric.buildService(ErrorService.class, service).create();
			await(() -> exits.size() == 2);
			assertFalse(log.exists());
		} finally {
			System.setSecurityManager(null);
		}
		// PortalServer keeps each uploaded report. The last one is this crash's: it carries the
		// saved userName as phone, the saved custId, and a desct that begins with the cause.
		List<JsonObject> stored = ReflectionHelpers.getStaticField(PortalServer.class, "errorLogs");
		JsonObject sent = stored.get(stored.size() - 1);
		assertEquals("13819000063", sent.get("phone").getAsString());
		assertEquals(user.getId() + "", sent.get("customerId").getAsString());
		assertTrue(sent.get("desct").getAsString().startsWith(": java.lang.NullPointerException: 照片为空"));
	}
}
