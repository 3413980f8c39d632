/*
 * One static timestamp is shared by every caller, so a fast click on any button blocks clicks on
 * all the others.
 */
package com.drataza.utils;

/**
 * 防止按钮连续点击。
 */
public class ClickUtil {

	private static long lastClickTime;

	/** 距上次点击不足 800 毫秒时返回 true */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A rejected click does not move lastClickTime; the first call passes because
		// lastClickTime starts at 0.
		if (time - lastClickTime < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
