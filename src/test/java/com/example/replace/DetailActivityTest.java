/*
 * Drives DetailActivity, the app detail screen, with the intent extras its callers pass: AppId, a
 * title with a trailing comma, and an optional DName. Before each test, four packages are
 * installed with fixed labels. The install button's label comes from those installed labels and
 * from download progress stored in the "SP" preferences under the app's title. The tests cover a
 * full download that opens the installer, a download that fails, and polling of stored progress
 * that stops on pause and starts again on resume. open waits for the developer field, so every
 * check runs against loaded data.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 11: the app detail screen (DetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Before
	public void setUp() {
		// The requests made by the screen depend on this call. The labels installed below are the
		// titles that the install-state test expects to read as installed.
		AppRun.server();
		AppRun.install("a.browser", "晨光浏览器");
		AppRun.install("a.music", "小鹿 音乐");
		AppRun.install("a.radio", "回声FM");
		AppRun.install("a.notes", "记事本");
	}

	@Test
	public void detailShowsTheAppAndInstallsIt() {
		DetailActivity detail = open(16, "北斗出行,", "");
		String shown = AppRun.texts(detail);
		// Only the start of the screen's text is compared: header, size, developer, the install
		// label, the screenshots, then the description.
		assertTrue(shown, shown.startsWith("[image]\n北斗出行\n[image]\n北斗出行\n39.7M\n北斗出行服务有限公司\n安装\n"
				+ "[image]\n[image]\n[image]\n[image]\n[image]\n[image]\n[image]\n[image]\n"
				+ "北斗出行让出行更省心。\n\n公交到站提醒、地铁换乘和打车比价一站搞定。"));
		// The package file is named after the AppId, so app 16 downloads to 16.apk. The progress
		// bar stays visible after the download finishes.
		detail.findViewById(R.id.replaceBtn).performClick();
		AppRun.waitFor(() -> "文件下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.filepro).getVisibility());
		AppRun.assertInstaller(shadowOf(detail).getNextStartedActivity(), "16.apk");
	}

	@Test
	public void detailInstallStateFollowsInstalledAppsAndRunningDownload() {
		// An installed package whose label matches the title, without the trailing comma, makes
		// the button read 已安装.
		assertEquals("已安装", button(open(3, "晨光浏览器,", "")));
		assertEquals("已安装", button(open(8, "小鹿 音乐,", "")));
		// App 19 is opened without any DName extra, as CoolActivity does.
		assertEquals("安装", button(open(19, "素描相机", null)));
		// A stored value of 40 under the title is a running download: the button shows 40% and the
		// bar shows 40.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putInt("北斗出行", 40).commit();
		DetailActivity detail = open(16, "北斗出行,", "");
		AppRun.waitFor(() -> "40%".equals(button(detail)));
		assertEquals(40, ((ProgressBar) detail.findViewById(R.id.filepro)).getProgress());
		// At 100 the download counts as finished: the button goes back to its install label and
		// the bar is hidden.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putInt("北斗出行", 100).commit();
		AppRun.waitFor(() -> "安装".equals(button(detail)));
		assertEquals(View.GONE, detail.findViewById(R.id.filepro).getVisibility());
	}

	@Test
	public void failedDownloadLetsTheUserInstallAgain() {
		// A directory already sits at the package's path, so the file cannot be written and the
		// download fails.
		new File(Environment.getExternalStorageDirectory(), "tihuan/16.apk").mkdirs(); // the package cannot be written
		DetailActivity detail = open(16, "北斗出行,", "");
		detail.findViewById(R.id.replaceBtn).performClick();
		AppRun.waitFor(() -> "文件下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After a failure the button shows its install label again and still takes clicks, so the
		// user can retry.
		assertEquals("安装", button(detail));
		assertTrue(detail.findViewById(R.id.replaceBtn).isClickable());
	}

	@Test
	public void pausedDetailStopsPollingTheRunningDownloadUntilResumed() throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0);
		sp.edit().putInt("北斗出行", 40).commit();
		// The activity is built through a controller rather than AppRun.start, so the test can
		// pause and resume it.
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("AppId", 16).putExtra("title", "北斗出行,").putExtra("DName", "")).setup();
		AppRun.waitFor(() -> "40%".equals(button(controller.get())));
		controller.pause();
		sp.edit().putInt("北斗出行", 60).commit();
		// Waiting 1.2 s and draining the main looper gives any poll still running time to show
		// 60%. The button must still read 40%.
		Thread.sleep(1200);
		AppRun.idle(100);
		assertEquals("40%", button(controller.get()));
		controller.resume();
		// Resuming must start polling again and pick up the 60 stored while the screen was paused.
		AppRun.waitFor(() -> "60%".equals(button(controller.get())));
	}

	/** Opens the detail as GuessYouLikeActivity and CoolListActivity do (DName "") or as CoolActivity does (no DName). */
	private static DetailActivity open(int appId, String title, String dName) {
		Intent intent = new Intent().putExtra("AppId", appId).putExtra("title", title);
		// With a null dName the extra is left out entirely, which differs from passing an empty
		// DName.
		if (dName != null) {
			intent.putExtra("DName", dName);
		}
		DetailActivity detail = AppRun.start(DetailActivity.class, intent);
		TextView developer = detail.findViewById(R.id.source);
		// The developer field fills only once the app's data has arrived, so callers never see a
		// half-built screen.
		AppRun.waitFor(() -> developer.length() > 0);
		return detail;
	}

	private static String button(DetailActivity detail) {
		// The label of the install button, which also shows the running download's percent.
		return ((Button) detail.findViewById(R.id.replaceBtn)).getText().toString();
	}
}
