/*
 * Input checks on precompiled regular expressions; the pattern checks return false for null rather
 * than throwing.
 */
package com.drataza.utils;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class StringUtils {

	/**
	 * 13812345678 matches; 12812345678 fails on the second digit, and a 12-digit number fails the
	 * length.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern CHINESE_OR_ENGLISH = Pattern
			.compile("^[\\u4e00-\\u9fa5a-zA-Z]*$");

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 11 位手机号码，1 开头，第二位 3-9 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * 只含汉字或英文字母。空串也算，是否为空由调用处另行判断。
	 */
	public static boolean isChineseOrEnglish(String str) {
		return str != null && CHINESE_OR_ENGLISH.matcher(str).matches();
	}
}
