/*
 * Stand-in for the analytics SDK's page statistics (the real SDK can't be had here).
 * It notes each page and the time spent on it in the log; nothing leaves the phone.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
	private static final Map<String, Long> started = new HashMap<String, Long>();

	public static void onResume(Context context) {
		started.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static void onPause(Context context) {
		Long start = started.remove(context.getClass().getName());
		if (start != null) {
			Log.i("StatService", context.getClass().getSimpleName() + " " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
