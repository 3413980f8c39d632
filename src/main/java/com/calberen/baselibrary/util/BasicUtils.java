/*
 * Returns the absolute path of the external storage root directory.
 */
package com.calberen.baselibrary.util;

import android.os.Environment;

/**
 * 基础工具
 */
public class BasicUtils {

	/**
	 * SD卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
