package com.calberen.baselibrary.util;

import com.google.gson.Gson;

/**
 * JSON 转换
 */
public class GsonUtils {

	/**
	 * 对象转 JSON 字符串
	 */
	public static String objToJson(Object obj) {
		return new Gson().toJson(obj);
	}
}
