/*
 * Stores the application instance in a static field during onCreate. On the first getRequestQueue
 * call it creates one Volley RequestQueue from that instance, which is then shared by callers such
 * as the activity.
 */
package com.example.replace;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alsabex.frame.app.BaseApplication;

public class ZyccstApplication extends BaseApplication {
	
	private static ZyccstApplication zyccstApplication;
	private static RequestQueue requestQueue;

	public static ZyccstApplication getZyccstApplication() {
		return zyccstApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		zyccstApplication = this;
	}
	
	public static RequestQueue getRequestQueue(){
		if(requestQueue == null){
			requestQueue = Volley.newRequestQueue(zyccstApplication);
		}
		return requestQueue;
	}


}
