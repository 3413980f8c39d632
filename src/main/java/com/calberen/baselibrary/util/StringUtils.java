/*
 * Tests that a string is non-null and not only whitespace; "  " gives false.
 */
package com.calberen.baselibrary.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 不为null, 去掉首尾空白后也不为空
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}
}
