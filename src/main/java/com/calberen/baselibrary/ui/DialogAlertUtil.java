package com.calberen.baselibrary.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具类
 * 
 */
public class DialogAlertUtil {

	/**
	 * 显示Toast消息
	 * 
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {
		// The default duration is 3000 ms; use the Long overload for other values.
		OnScreenHint toast = OnScreenHint.makeText(context, text, 3000L);
		toast.show();
	}

	/**
	 * 显示Toast消息，时间自定义
	 * 
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void showToast(Context context, String text, Long duration) {
		OnScreenHint toast = OnScreenHint.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * 显示Toast消息
	 * 
	 * @param text
	 * @param context
	 * @param time
	 *            0为1500毫秒，1为2000毫秒
	 */
	public static void showToast(String text, Context context, int time) {
		long timing = 0L;
		// Any time other than 0 or 1 leaves timing at 0 ms.
		switch (time) {
		case 0:
			timing = 1500L;
			break;
		case 1:
			timing = 2000L;
			break;
		default:
			break;
		}
		OnScreenHint toast = OnScreenHint.makeText(context, text, timing);
		toast.show();
	}

	/**
	 * 列表形式的对话框
	 * 
	 * @param context
	 *            上下文
	 * @param adress
	 *            资源地址
	 * @param click
	 *            按钮点击事件
	 * @param title
	 *            标题
	 */
	public void alertDialog(Context context, int adress, DialogInterface.OnClickListener click, String title) {
		// adress must be a string-array resource id; click receives the index of the tapped item.
		String[] items = context.getResources().getStringArray(adress);
		new AlertDialog.Builder(context).setTitle(title).setItems(items, click).show();
	}
}
