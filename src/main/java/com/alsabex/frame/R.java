package com.alsabex.frame;

public final class R {
	public static final class mipmap {
		public static final int ic_arrow = 2130903040;
		public static final int image_loading = 2130903041;
	}
	
	public static final class string {
		public static final int app_name = 2131099648;
	}
}
