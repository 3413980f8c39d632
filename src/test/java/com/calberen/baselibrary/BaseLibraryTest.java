package com.calberen.baselibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.calberen.baselibrary.exception.HttpConnctionException;
import com.calberen.baselibrary.exception.HttpServerPathErrorException;
import com.calberen.baselibrary.net.HttpUtil;
import com.calberen.baselibrary.ui.TextViewGood;
import com.drataza.AppCase;
import com.drataza.cache.Cache;
import com.drataza.portal.PortalServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8 of issue 7: the base library's calls that no screen makes. */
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
		String code = PortalServer.getSmsCode(mobile);
		// a JSON body and a byte stream: a wrong code is refused, the right one verifies
		assertEquals("ERROR", HttpUtil.getResposeForPostStream(Cache.vdrevcURL,
				new JSONObject().put("pn", mobile).put("vc", "000000x").toString().getBytes(StandardCharsets.UTF_8), app()));
		assertEquals("SUCCESS", HttpUtil.getResponseForPost(Cache.vdrevcURL,
				new JSONObject().put("pn", mobile).put("vc", code).toString(), app()));

		assertEquals("portal stand-in", HttpUtil.getResponseForGet(Cache.IP + "/", app()));
		JSONObject newest = new JSONObject(HttpUtil.getResponseForGet(Cache.getVersion, app()));
		byte[] apk = HttpUtil.getStreamForGet(newest.getJSONObject("jsondata").getString("url"), app());
		assertEquals("portal stand-in: this is not an app package", new String(apk, StandardCharsets.UTF_8));
	}

	@Test
	public void textViewGoodTakesItsAttributesWrapsAtNewlinesAndCutsAtItsLineLimit() {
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
		};
		TextViewGood view = new TextViewGood(app(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "早餐\n午餐\n晚餐").addAttribute(R.attr.textSize, "20px")
				.addAttribute(R.attr.textColor, "#336699").addAttribute(R.attr.lineSpacing, "4px").build());
		layOut(view, 300);
		view.draw(canvas); // measures: 3 lines of 20px and 2 spacings of 4px, plus 5
		layOut(view, 300);
		assertEquals(73, view.getHeight());
		view.draw(canvas);
		assertEquals(6, drawn.size());
		assertArrayEquals(new Object[] { "晚", 68f, 20f, 0xff336699 }, drawn.get(4));

		drawn.clear();
		view = new TextViewGood(app(), Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "20px")
				.addAttribute(R.attr.lines, "1").addAttribute(R.attr.isCenter, "true").build());
		String advice = "今天的饮食建议是多吃蔬菜水果少吃油炸食品每天饮水一千五百毫升以上";
		view.setText(advice);
		layOut(view, 40);
		view.draw(canvas);
		view.draw(canvas);
		assertEquals("...", drawn.get(drawn.size() - 1)[0]);
		assertTrue(drawn.size() < advice.length());
	}

	private static void layOut(View view, int width) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}
}
