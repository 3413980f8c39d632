/*
 * Stand-in for the push client library com.leading.xmpp_client, which can't be had:
 * only the members this app calls.
 */
package com.leading.xmpp_client.tools;

public class LogUtil {

	/**
	 * 日志标签: 类的简单名
	 */
	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}
}
