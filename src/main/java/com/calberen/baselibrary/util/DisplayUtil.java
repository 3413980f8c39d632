/*
 * Converts dip to pixels, using the display density read once from the first context passed to
 * getInstance.
 */
package com.calberen.baselibrary.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {

	private static DisplayUtil instance;
	private float density;

	private DisplayUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static synchronized DisplayUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayUtil(context);
		}
		return instance;
	}

	/**
	 * dip 转 px
	 */
	public int dipTopx(float dip) {
		// Rounds half up: density 1.5 and 3 dip give 5.0, so the result is 5.
		return (int) (dip * density + 0.5f);
	}
}
