/*
 * Debug logging that forwards to Log.d only while D is true.
 */
package com.alsabex.frame.util;

import android.util.Log;

public class LogUtils {
	public static boolean D = true;

	public LogUtils() {
	}

	public static void d(String tag, String msg) {
		if (D)
			Log.d(tag, msg);
	}
}
