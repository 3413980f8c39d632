/*
 * Stand-in for the push client library com.leading.xmpp_client, which can't be had:
 * only the members this app calls.
 */
package com.leading.xmpp_client.tools;

import android.content.Context;

import com.leading.xmpp_client.server.ServiceManager;

public class Constants {

	/**
	 * 推送服务的控制对象
	 */
	public static ServiceManager getXmppServiceManager(Context context) {
		return new ServiceManager(context);
	}
}
