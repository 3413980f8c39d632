/*
 * Exercises base-library calls against the portal server that AppCase starts. It checks how
 * HttpUtil POSTs, GETs and downloads, and how it maps failures to exceptions. It checks how
 * TextViewGood measures, wraps, truncates and centres text, read from a Canvas subclass that
 * records its draw calls. It also checks which D7HttpClient callbacks arrive, including for a POST
 * whose server closes without replying. The helpers at the end build handlers that log into a
 * thread-safe list and lay a view out at a fixed width.
 */
package com.calberen.baselibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.calberen.baselibrary.exception.HttpConnctionException;
import com.calberen.baselibrary.exception.HttpServerPathErrorException;
import com.calberen.baselibrary.net.HttpUtil;
import com.calberen.baselibrary.ui.TextViewGood;
import com.drataza.AppCase;
import com.drataza.activity.AboutUsActivity;
import com.drataza.cache.Cache;
import com.drataza.cache.D7HttpClient;
import com.drataza.portal.PortalServer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The base library's calls that no screen makes. */
public class BaseLibraryTest extends AppCase {

	@Test
	public void httpUtilPostsGetsAndDownloadsFromThePortalAndMapsItsFailures() throws Exception {
		// wrong addresses first: their connections must not be kept from the requests after them
		assertNull(HttpUtil.getResponseForPost("", "{}", app()));
		assertThrows(HttpConnctionException.class, () -> HttpUtil.getResponseForGet(Cache.IP + "/app/none.htm", app()));
		assertThrows(HttpConnctionException.class, () -> HttpUtil.getStreamForGet(Cache.IP + "/none.apk", app()));
		assertThrows(HttpServerPathErrorException.class, () -> HttpUtil.getStreamForGet("http://127.0.0.1:9/", app()));

		String mobile = "13819000071";
		// form pairs: the registration code is sent
		String reply = HttpUtil.getResponseForPost(Cache.regvcURL, Arrays.asList(
				new BasicNameValuePair("data", new JSONObject().put("pn", mobile).toString())), app());
		assertEquals("SUCCESS", reply);
		// The code the portal issued for this number; the byte-stream variant with a made-up code
		// gets "ERROR", and the string variant with this code gets "SUCCESS".
		String code = PortalServer.getSmsCode(mobile);
		// a JSON body and a byte stream: a wrong code is refused, the right one verifies
		assertEquals("ERROR", HttpUtil.getResposeForPostStream(Cache.vdrevcURL,
				new JSONObject().put("pn", mobile).put("vc", "000000x").toString().getBytes(StandardCharsets.UTF_8), app()));
		assertEquals("SUCCESS", HttpUtil.getResponseForPost(Cache.vdrevcURL,
				new JSONObject().put("pn", mobile).put("vc", code).toString(), app()));

		assertEquals("portal stand-in", HttpUtil.getResponseForGet(Cache.IP + "/", app()));
		// The version reply carries the package URL under jsondata.url; the download returns raw
		// bytes, compared here as UTF-8 text.
		JSONObject newest = new JSONObject(HttpUtil.getResponseForGet(Cache.getVersion, app()));
		byte[] apk = HttpUtil.getStreamForGet(newest.getJSONObject("jsondata").getString("url"), app());
		assertEquals("portal stand-in: this is not an app package", new String(apk, StandardCharsets.UTF_8));
	}

	@Test
	public void textViewGoodTakesItsAttributesWrapsAtNewlinesAndCutsAtItsLineLimit() {
		// Each entry is one call: text, baseline y, text size and colour, or "translate" with its
		// vertical offset.
		List<Object[]> drawn = new ArrayList<Object[]>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				drawn.add(new Object[] { new String(text, index, count), y, paint.getTextSize(), paint.getColor() });
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(new Object[] { text, y, paint.getTextSize(), paint.getColor() });
			}

			@Override
			public void translate(float dx, float dy) {
				drawn.add(new Object[] { "translate", dy });
			}
		};
		// Sizes are given in px so they are exact; the colour #336699 comes back from the paint as
		// 0xff336699, with full alpha.
		TextViewGood view = new TextViewGood(app(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "早餐\n午餐\n晚餐").addAttribute(R.attr.textSize, "20px")
				.addAttribute(R.attr.textColor, "#336699").addAttribute(R.attr.lineSpacing, "4px").build());
		layOut(view, 300);
		view.draw(canvas); // measures: 3 lines of 20px and 2 spacings of 4px, plus 5
		// After the first draw has measured the lines, a second layout gives the height 3 × 20 + 2
		// × 4 + 5 = 73.
		layOut(view, 300);
		assertEquals(73, view.getHeight());
		view.draw(canvas);
		// One call per character of the three two-character lines; entry 4 is "晚", the first
		// character of line three, at baseline 68 = 3 × 20 + 2 × 4.
		assertEquals(6, drawn.size());
		assertArrayEquals(new Object[] { "晚", 68f, 20f, 0xff336699 }, drawn.get(4));

		drawn.clear();
		view = new TextViewGood(app(), Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "20px")
				.addAttribute(R.attr.lines, "1").addAttribute(R.attr.isCenter, "true").build());
		String advice = "今天的饮食建议是多吃蔬菜水果少吃油炸食品每天饮水一千五百毫升以上";
		view.setText(advice);
		// A view 20 px wide holds about one 20 px character per line and lines=1 keeps only the
		// first, so "..." is drawn last and there are fewer calls than characters.
		layOut(view, 20);
		view.draw(canvas);
		view.draw(canvas);
		assertEquals("...", drawn.get(drawn.size() - 1)[0]);
		assertTrue(drawn.size() < advice.length());

		// a line wider than half the view but within it is drawn whole
		drawn.clear();
		String fits = "今天多吃蔬菜";
		view.setText(fits);
		Paint paint = new Paint();
		paint.setTextSize(20);
		// Measured with a Paint of the same 20 px size, so the view is one and a half times as
		// wide as the text.
		layOut(view, (int) paint.measureText(fits) * 3 / 2);
		view.draw(canvas);
		view.draw(canvas);
		StringBuilder shown = new StringBuilder();
		for (Object[] d : drawn) {
			// Translate entries have two fields and add nothing to the joined text.
			shown.append(d.length > 2 ? d[0] : "");
		}
		assertEquals(fits, shown.toString());

		// centred with no line limit: one line of 20px in a 100px view moves down (100 - 20) / 2 - 5
		drawn.clear();
		view = new TextViewGood(app(), Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "20px")
				.addAttribute(R.attr.isCenter, "true").build());
		view.setText("早餐");
		view.layout(0, 0, 300, 100);
		view.draw(canvas);
		view.draw(canvas);
		// (100 − 20) / 2 − 5 = 35, recorded as the first call.
		assertArrayEquals(new Object[] { "translate", 35f }, drawn.get(0));
	}

	@Test
	public void d7HttpClientGivesTheCallerItsFinishAndTheFailureOfAPostLeftUnanswered() throws Exception {
		// Handler callbacks and the polling in await may run on different threads, so the list
		// must be safe to share.
		List<String> calls = new CopyOnWriteArrayList<String>();
		ActivityController<AboutUsActivity> first = Robolectric.buildActivity(AboutUsActivity.class).setup();
		D7HttpClient.get(first.get(), decor(first.get()), Cache.getVersion, null, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				calls.add("json get finished");
			}
		});
		await(() -> calls.size() == 1);
		// The first screen is gone before the second exists, so the popup check at the end shows
		// whose context the client now uses.
		first.pause().stop().destroy();

		// a server that reads the request and closes without a reply
		String host = URI.create(System.getProperty("drataza.server")).getHost();
		// Port 0 picks a free port, bound to the portal's host; the backlog of 1 is enough for the
		// single POST.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(host))) {
			new Thread(() -> {
				try (Socket s = silent.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads header lines up to the blank line that ends them, then closes the
					// socket without writing a byte.
					while (!in.readLine().isEmpty()) {
					}
				} catch (Exception e) {
				}
			}).start();
			Activity second = open(AboutUsActivity.class);
			D7HttpClient.get(second, decor(second), Cache.IP + "/", null, plain("get", calls));
			D7HttpClient.post(second, decor(second), Cache.IP + "/", null, plain("post", calls));
			// Five entries: the JSON GET's finish, plus a status and a finish for each of the GET
			// and the POST to the portal root.
			await(() -> calls.size() == 5);
			// alone: the client's requests share one context, and another request in it makes the POST be retried
			D7HttpClient.post(second, decor(second), "http://" + host + ":" + silent.getLocalPort() + "/", null,
					plain("unanswered post", calls));
			// Two more: the failure and the finish of the POST to the silent server.
			await(() -> calls.size() == 7);
			// Compared as sets because callbacks from different requests can arrive in any order.
			assertEquals(Set.of("json get finished", "get 200", "get finished", "post 200", "post finished",
					"unanswered post NoHttpResponseException", "unanswered post finished"), Set.copyOf(calls));
			// the loading popup is the second screen's, not kept from the first
			assertSame(second, shadowOf(app()).getLatestPopupWindow().getContentView().getContext());
		}
	}

	@Test
	public void d7HttpClientsReplyReachesAHandlerThatOnlyTheRequestHolds() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<String>();
		// The handler is built inline and never stored, so only the pending request refers to it.
		D7HttpClient.post(open(AboutUsActivity.class), Cache.getVersion, null, plain("post", calls));
		Thread.sleep(1000);// the reply waits for the main thread while the collector runs
		// A collection runs while the reply waits; the status and finish entries arrive only if
		// the request still reaches the handler.
		System.gc();
		await(() -> calls.size() == 2);
	}

	private static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Logs the status on success, the exception's simple class name on failure, and a finish line,
	 * each after the given name.
	 */
	private static AsyncHttpResponseHandler plain(String name, List<String> calls) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				calls.add(name + " " + status);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable e) {
				calls.add(name + " " + e.getClass().getSimpleName());
			}

			@Override
			public void onFinish() {
				calls.add(name + " finished");
			}
		};
	}

	/**
	 * Exact width, unspecified height so the view picks its own, then laid out at that measured
	 * size.
	 */
	private static void layOut(View view, int width) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}
}
