/*
 * Application object that installs CrashHandler when the process starts. It keeps the logged-in
 * UserInfo in memory, and that value is null until setUserInfo is called.
 */
package com.drataza.cache;

import com.drataza.bean.UserInfo;
import com.drataza.utils.CrashHandler;
import com.calberen.baselibrary.entity.MainApplication;

/**
 * 应用：保存当前登录的用户，启动时安装异常处理
 */
public class DrataZaApplication extends MainApplication {

	private UserInfo userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(getApplicationContext());
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
