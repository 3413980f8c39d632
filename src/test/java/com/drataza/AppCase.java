package com.drataza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataza.bean.UserInfo;
import com.drataza.cache.D7HttpClient;
import com.drataza.cache.DrataZaApplication;
import com.drataza.portal.PortalServer;
import com.drataza.utils.GsonUtil;
import com.drataza.utils.MD5;
import com.drataza.utils.ShareInstance;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the portal stand-in, users made through it, and running the app's
 * main looper while its worker threads talk to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@BeforeClass
	public static void startPortal() {
		PortalServer.start();
	}

	/** Each test's application starts with its own preferences, as a fresh install does. */
	@Before
	public void forgetPreferences() {
		ReflectionHelpers.setStaticField(ShareInstance.class, "instance", null);
	}

	protected static DrataZaApplication app() {
		return (DrataZaApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, waiting for the app's threads (30 s at most). */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests the screens made to the stand-in come back before the test goes on. */
	protected static void settle() {
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(D7HttpClient.class, "cacheThreadPool");
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Lets the main looper's clock run on, so that delayed posts run. */
	protected static void elapse(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app(), screen));
	}

	/** The intent of the screen the app asked to start last, or null. */
	protected static Intent started() {
		Intent last = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** Opens the screen the app asked to start last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static Activity follow() throws ClassNotFoundException {
		Intent intent = started();
		if (intent == null) {
			throw new AssertionError("no screen was started");
		}
		return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Opens the screen of a TabActivity's current tab, as its TabHost does (the host's TabHost only records tabs). */
	@SuppressWarnings("unchecked")
	protected static Activity openTab(Activity tabs) throws ClassNotFoundException {
		Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(
				shadowOf(((TabActivity) tabs).getTabHost()).getCurrentTabSpec())).getContentAsIntent();
		return open((Class<Activity>) Class.forName(content.getComponent().getClassName()), content);
	}

	/** The texts of the on-screen hints (the app's toasts) shown so far and not yet hidden. */
	protected static String hints() {
		StringBuilder sb = new StringBuilder();
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View v : views) {
			View message = v.findViewById(R.id.message);
			if (message instanceof TextView) {
				sb.append(((TextView) message).getText()).append('\n');
			}
		}
		return sb.toString();
	}

	/** All the texts a view shows, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Whether an image of the view still holds a recycled bitmap, which drawing it throws on. */
	protected static boolean showsRecycled(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().isRecycled()) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (showsRecycled(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** Posts data=json to a path of the stand-in, as the app does, and gives the reply. */
	protected static String portal(String path, JSONObject json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("drataza.server") + path)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Until closed, the stand-in answers the path with this status and body, as a failing server does. */
	protected static AutoCloseable answer(String path, int status, String body) {
		HttpServer server = ReflectionHelpers.getStaticField(PortalServer.class, "server");
		server.createContext(path, ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		return () -> server.removeContext(path);
	}

	/** Registers a customer through the stand-in (code, verification, profile) and sets them as the user. */
	protected static UserInfo customer(String mobile, String password, String name, int gender)
			throws Exception {
		portal("/app/regvc.htm", new JSONObject().put("pn", mobile));
		portal("/app/vdrevc.htm", new JSONObject().put("pn", mobile).put("vc", PortalServer.getSmsCode(mobile)));
		JSONObject added = new JSONObject(portal("/hd/customer/addCustomer.htm", new JSONObject()
				.put("mobile", mobile).put("pass", new MD5().getMD5ofStr(password)).put("source", 1)));
		int id = added.getJSONObject("jsondata").getInt("id");
		if (name != null) {
			portal("/hd/customer/updateCustomer.htm", new JSONObject().put("id", id).put("realName", name)
					.put("gender", gender).put("birthday", "1980-01-01"));
		}
		JSONObject login = new JSONObject(portal("/app/login.htm", new JSONObject().put("un", mobile)
				.put("pw", new MD5().getMD5ofStr(password))));
		UserInfo user = GsonUtil.json2T(login.getString("jsondata"), UserInfo.class);
		app().setUserInfo(user);
		return user;
	}
}
