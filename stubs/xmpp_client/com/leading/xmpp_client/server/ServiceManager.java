/*
 * Stand-in for the push client library com.leading.xmpp_client, which can't be had.
 * It holds only the members this app calls and connects nowhere: startService and
 * stopService only record whether the push service is running (the static flag
 * running). Pushes reach the app as broadcasts (see MessageReceiver).
 */
package com.leading.xmpp_client.server;

import android.content.Context;

/**
 * 推送服务的控制: 设置通知图标和登录信息, 启动/停止服务
 */
public class ServiceManager {

	/**
	 * 推送服务是否在运行(进程内只有一个服务, 所以是静态的)
	 */
	public static boolean running;

	private Context context;
	private int notificationIcon;
	private String username;
	private String password;
	private String host;
	private String port;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	/**
	 * 用户名/密码/IP地址/端口号
	 */
	public void setUserInfo(String username, String password, String host, String port) {
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
	}

	public void startService() {
		running = true;
	}

	public void stopService() {
		running = false;
	}
}
