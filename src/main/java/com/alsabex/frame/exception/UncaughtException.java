/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it writes
 * the time, the app version and the stack trace to a timestamped log file, then passes the crash
 * on to whatever handler was installed before. init must run first with a Context, because both
 * the log text and the chaining depend on what it stores.
 */
package com.alsabex.frame.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsabex.frame.constant.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常写入 SD卡/zyccst_seller/crashs/ 后交给原来的处理器。
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {

	private static final UncaughtException INSTANCE = new UncaughtException();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private UncaughtException() {
	}

	public static UncaughtException getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Capturing the current default before replacing it is what lets uncaughtException chain
		// to it; when it was null, nothing runs after the log is written.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// 再次init时不能把自己当作原来的处理器
		if (handler != this)
			defaultHandler = handler;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before delegating because the previous handler may end the process.
		saveCrashLog(ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	private void saveCrashLog(Throwable ex) {
		Date now = new Date();
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now));
		try {
			// A failed package lookup drops only the two version lines; the time and the trace are
			// still written.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pw.println("versionName: " + info.versionName);
			pw.println("versionCode: " + info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		ex.printStackTrace(pw);
		pw.close();

		File folder = new File(PathConfig.SDCARD_ROOT_PATH + File.separator + PathConfig.CRASH_FOLDER_NAME);
		// The result of mkdirs is not checked; a folder that cannot be made shows up as an
		// IOException on open, which is swallowed so the crash still reaches the previous handler.
		folder.mkdirs();
		// Reusing now keeps the file name and the time line in step, and the millisecond part
		// keeps two crashes in the same second from sharing a name.
		File file = new File(folder, "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(now) + ".log");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(writer.toString().getBytes("UTF-8"));
		} catch (IOException e) {
		}
	}
}
