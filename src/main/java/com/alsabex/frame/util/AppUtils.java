/*
 * Gives the app one persistent random identifier, created on the first request and kept in private
 * preferences.
 */
package com.alsabex.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppUtils {

	/**
	 * 首次调用时生成UUID并保存，之后一直返回同一个值。
	 */
	public static synchronized String getDeviceUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, and synchronized keeps two first calls from generating
			// two different ids.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
