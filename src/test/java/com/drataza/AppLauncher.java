package com.drataza;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * Starts the app as its launcher icon does: the portal stand-in, then SplashActivity; lets the
 * splash delay pass and prints the screen that shows, with its texts. Run it as the README says.
 */
public class AppLauncher extends AppCase {

	@Test
	public void launch() throws Exception {
		Intent icon = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity splash = open(Class.forName(icon.getComponent().getClassName()).asSubclass(Activity.class), icon);
		System.out.println("[app] " + splash.getClass().getSimpleName() + " shows:\n" + texts(splash.getWindow().getDecorView()));
		elapse(3000);
		Activity screen = follow();
		System.out.println("[app] " + screen.getClass().getSimpleName() + " shows:\n" + texts(screen.getWindow().getDecorView()));
	}
}
