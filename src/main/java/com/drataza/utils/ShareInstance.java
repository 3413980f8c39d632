/*
 * Lazily creates one process-wide holder of the private preferences file and one Editor on it that
 * every caller shares; only the first getInstance call reads its context, so later calls may pass
 * null.
 */
package com.drataza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的配置文件（custId、userName、userPass）。第一次调用时用传入的 context 建立，之后的调用
 * 不再使用 context，可以传 null（RegistActivity 在设置 context 之前就来取）。
 */
public class ShareInstance {

	private static final String NAME = "drataza";

	private static ShareInstance instance;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private ShareInstance(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public static synchronized ShareInstance getInstance(Context context) {
		if (instance == null) {
			instance = new ShareInstance(context);
		}
		return instance;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}
}
