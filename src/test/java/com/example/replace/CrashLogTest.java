/*
 * Checks that the app's crash handler takes over as the default uncaught-exception handler, passes
 * each crash on to the handler that was installed before it, and writes a crash log. A recording
 * handler is installed once before the class's tests run, so the app's handler finds it as its
 * predecessor. The test crashes a worker thread, expects exactly that exception in PASSED_ON, and
 * then reads the last log in the crash folder. The earlier default handler is put back after the
 * class.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alsabex.frame.constant.PathConfig;
import com.alsabex.frame.exception.UncaughtException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	/**
	 * Every throwable that reaches the recording handler, in arrival order; the crash test expects
	 * exactly one entry.
	 */
	private static final List<Throwable> PASSED_ON = new ArrayList<Throwable>();
	/**
	 * The default handler that was present before this class replaced it, restored afterwards so
	 * later classes do not keep the recording handler.
	 */
	private static Thread.UncaughtExceptionHandler before;

	/** Runs before the Application is created, so BaseApplication finds this handler already there. */
	@BeforeClass
	public static void previousHandler() {
		before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> PASSED_ON.add(e));
	}

	@AfterClass
	public static void restore() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void uncaughtExceptionWritesLogAndGoesOn() throws Exception {
		// The app's handler must have replaced the recording one; otherwise the crash below would
		// land in PASSED_ON directly and prove nothing about the app.
		assertSame(UncaughtException.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		IllegalStateException crash = new IllegalStateException("crash in a worker");
		Thread worker = new Thread(() -> {
			throw crash;
		});
		worker.start();
		// join returns only after the worker has died, and its uncaught exception is dispatched
		// before the thread ends, so PASSED_ON is complete here.
		worker.join();
		// List equality means exactly one throwable was passed on, and it is this same crash.
		assertEquals(List.of(crash), PASSED_ON);
		// PathConfig keeps the external storage path of the test that first loaded it.
		File folder = new File(PathConfig.SDCARD_ROOT_PATH, PathConfig.CRASH_FOLDER_NAME);
		assertTrue(folder.getPath().endsWith("/zyccst_seller/crashs"));
		File[] logs = folder.listFiles();
		// The last file in name order is taken as the log this crash wrote.
		Arrays.sort(logs);
		String log = new String(Files.readAllBytes(logs[logs.length - 1].toPath()), StandardCharsets.UTF_8);
		// The version lines must be followed immediately by the exception's class and message.
		assertTrue(log, log.contains("versionName: 1.0\nversionCode: 1\njava.lang.IllegalStateException: crash in a worker"));
	}
}
