/*
 * Registers each activity subclass with MainApplication under its canonical class name on create
 * and unregisters it on destroy, so MainApplication can look up or finish open activities.
 */
package com.drataza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calberen.baselibrary.entity.MainApplication;

/**
 * 所有页面的父类：创建时以类的全名登记到application，销毁时移除
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cast needs the application class to be MainApplication or a subclass of it.
		super.onCreate(savedInstanceState);
		((MainApplication) getApplication()).addActivity(getClass().getCanonicalName(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 同名的新页面可能已经登记，只移除自己
		MainApplication application = (MainApplication) getApplication();
		if (application.getActivity(getClass().getCanonicalName()) == this) {
			application.removeActivity(getClass().getCanonicalName());
		}
	}
}
