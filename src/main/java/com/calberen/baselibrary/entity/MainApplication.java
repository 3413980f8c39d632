/*
 * Keeps a registry of open activities keyed by class name, so any one can be looked up or all of
 * them finished, and tracks the resumed activity through lifecycle callbacks registered in
 * onCreate. The registry methods lock the application object; topActivity is assigned only by
 * those callbacks.
 */
package com.calberen.baselibrary.entity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用基类: 按类名登记打开的界面, 并记下当前在前台(已 resume)的界面
 */
public class MainApplication extends Application {

	/**
	 * 打开的界面, 键为类的 canonical name; 同名后登记的替换先登记的
	 */
	private Map<String, Activity> activityMap = new LinkedHashMap<String, Activity>();

	/**
	 * 最近 resume 且尚未 pause 的界面(TabActivity 中为当前标签页的子界面)
	 */
	private Activity topActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// One registration covers every activity of the process, whether it is in activityMap or
		// not.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				topActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Cleared only when the paused activity is the one recorded, so another activity's
				// pause leaves the current top in place.
				if (topActivity == activity) {
					topActivity = null;
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Also cleared on destroy, so the field does not hold a destroyed activity.
				if (topActivity == activity) {
					topActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public synchronized void addActivity(String className, Activity activity) {
		// Re-registering a name replaces the activity but keeps the key's original position in the
		// LinkedHashMap.
		activityMap.put(className, activity);
	}

	public synchronized void removeActivity(String className) {
		activityMap.remove(className);
	}

	/**
	 * 按类名取登记的界面, 没有则返回null
	 */
	public synchronized Activity getActivity(String className) {
		return activityMap.get(className);
	}

	/**
	 * activity 是否是前台界面; null 返回 false
	 */
	public boolean isTopActivity(Activity activity) {
		return activity != null && activity == topActivity;
	}

	/**
	 * 关闭所有登记的界面
	 */
	public void closeAllActivity() {
		List<Activity> activities;
		synchronized (this) {
			// The map is copied and cleared under the lock, and the activities are finished
			// outside it; a later removeActivity from onDestroy then finds nothing to remove.
			activities = new ArrayList<Activity>(activityMap.values());
			activityMap.clear();
		}
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * 关闭除 className 以外的所有登记的界面
	 */
	public void closeAllNotClassNameActivity(String className) {
		List<Activity> activities = new ArrayList<Activity>();
		synchronized (this) {
			Iterator<Map.Entry<String, Activity>> it = activityMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Activity> entry = it.next();
				// Only the entry equal to className is kept; a name that is not registered closes
				// all of them.
				if (!entry.getKey().equals(className)) {
					activities.add(entry.getValue());
					it.remove();
				}
			}
		}
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
