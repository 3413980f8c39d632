package com.drataza.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转。日期按 "yyyy-MM-dd HH:mm:ss"。
 */
public class GsonUtil {

	private static Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd HH:mm:ss").create();

	/** json 转对象 */
	public static <T> T json2T(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	/** json 转集合，type 如 new TypeToken<List<X>>(){}.getType() */
	public static <T> T json2Collection(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/** 对象转 json，空字段不输出 */
	public static String t2Json2(Object obj) {
		return gson.toJson(obj);
	}
}
