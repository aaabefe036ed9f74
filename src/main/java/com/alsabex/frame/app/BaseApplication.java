/*
 * Sets up process-wide services when the Android application starts. It first fetches the shared
 * UncaughtException instance and initialises it with this application, then installs one Universal
 * Image Loader configuration on the ImageLoader singleton, so image loading elsewhere depends on
 * onCreate having run.
 */
package com.alsabex.frame.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.alsabex.frame.R;
import com.alsabex.frame.exception.UncaughtException;

public class BaseApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		
		UncaughtException crashHandler = UncaughtException.getInstance();
		crashHandler.init(this);
		
		initImageLoaderConfig(this);
		
		
	}
	
	/**
	 * 
	 * 此方法需要在全局上下文中.
	 */
	private void initImageLoaderConfig(Context context){
		
		// Thread priority is NORM_PRIORITY minus two (5 - 2 = 3). One placeholder serves for
		// loading, failure and empty URIs, and images are cached in memory and on disk. Disk files
		// are named by the MD5 of the URI, and LIFO runs the most recently requested task first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.defaultDisplayImageOptions(
				// 使用ImageLoader的显示图片属性设置
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.image_loading)
						.showImageOnFail(R.mipmap.image_loading)
						.showImageForEmptyUri(R.mipmap.image_loading)
						.cacheInMemory(true)
						.cacheOnDisk(true).build()
				)
		.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs() // Remove for release app  
		.build();
		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}
	
}
