package com.example.replace;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): the stub server, then the Application from the manifest and its
 * launcher activity under Robolectric, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		AppRun.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = AppRun.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		AppRun.idle(500);
		System.out.println("Application: " + screen.getApplication().getClass().getName());
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.print(AppRun.texts(screen));
	}
}
