/*
 * Shows a text hint in its own window near the bottom of the screen. makeText inflates the layout
 * and stores the text and duration. show posts an add and a delayed removal to a main-looper
 * handler, and handleShow and handleHide add or remove the view through the WindowManager.
 */
package com.calberen.baselibrary.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calberen.baselibrary.R;

/**
 * 屏幕下方的提示(类似 Toast), 显示时长以毫秒指定, 到时自动消失
 */
public class OnScreenHint {

	/**
	 * 距屏幕底部的距离(dip)
	 */
	private static final int Y_OFFSET_DIP = 64;

	private final WindowManager mWM;
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	// 显示和隐藏都在主线程进行, 调用者可以在任意线程
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private View mView;
	private long mDuration;

	private final Runnable mShow = new Runnable() {
		public void run() {
			handleShow();
		}
	};

	private final Runnable mHide = new Runnable() {
		public void run() {
			handleHide();
		}
	};

	public OnScreenHint(Context context) {
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// 64 dip in pixels, rounded: density 2 gives 128.5, cast to 128. With BOTTOM gravity, y is
		// the distance up from the bottom edge.
		mParams.y = (int) (Y_OFFSET_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
		// The hint takes no focus and no touches, so input keeps going to the window underneath.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.Animation_OnScreenHint;
		mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mParams.setTitle("OnScreenHint");
	}

	/**
	 * 生成显示 text、显示 duration 毫秒的提示
	 */
	public static OnScreenHint makeText(Context context, CharSequence text, long duration) {
		OnScreenHint result = new OnScreenHint(context);
		View v = LayoutInflater.from(context).inflate(R.layout.on_screen_hint, null);
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText(text);
		result.mView = v;
		result.mDuration = duration;
		return result;
	}

	/**
	 * 显示, duration 毫秒后消失
	 */
	public void show() {
		mHandler.post(mShow);
		// Both are posted to the same handler, so the hide always runs after the show, even with a
		// duration of 0.
		mHandler.postDelayed(mHide, mDuration);
	}

	private void handleShow() {
		// Skips adding when the view already has a parent, so a repeated show does not add it
		// twice.
		if (mView.getParent() == null) {
			mWM.addView(mView, mParams);
		}
	}

	private void handleHide() {
		if (mView.getParent() != null) {
			mWM.removeView(mView);
		}
	}
}
