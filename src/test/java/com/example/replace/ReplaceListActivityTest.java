/*
 * Opens ReplaceListActivity for the installed app a.fast and checks its list of alternatives:
 * their texts, install icons, downloads, failures, and progress refreshes from the "SP"
 * preferences. Most of these checks are run on ReplaceList as well, through open(Class), which
 * reuses this screen's intent. setUp installs three packages and passes a.fast's index in the
 * installed-package list as localid. progress, installIcon and assertNoRefresh read a row's state
 * and check that no timer keeps refreshing the list once a download ends or the screen is paused.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplaceListActivityTest {

	private ActivityController<ReplaceListActivity> controller;
	private ReplaceListActivity screen;
	/**
	 * Reassigned in installStatesAgainstInstalledAppsAndAliases, so that row and installIcon then
	 * read the older screen's list.
	 */
	private ListView list;

	/** 快打输入法 (poor) is installed, and 云帆 输入法 under its first alias; TrashAppListActivity opens 快打输入法. */
	@Before
	public void open() {
		AppRun.server();
		AppRun.install("a.fast", "快打输入法");
		AppRun.install("a.yun", "云帆拼音");
		AppRun.install("a.note", "记事本");
		List<PackageInfo> packages = RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0);
		// localid is a.fast's position in the package manager's list, found by a linear scan. The
		// loop ends because a.fast was installed just above.
		int localid = 0;
		while (!packages.get(localid).packageName.equals("a.fast")) {
			localid++;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplaceListActivity.class)
				.putExtra("localid", localid).putExtra("appId", 4).putExtra("title", "快打输入法")
				.putExtra("packname", "a.fast").putExtra("Editor", "暂无").putExtra("AppGroupId", 3);
		controller = Robolectric.buildActivity(ReplaceListActivity.class, intent).setup();
		screen = controller.get();
		list = screen.findViewById(R.id.list);
		AppRun.waitFor(() -> list.getAdapter() != null);
	}

	private View row(int position) {
		// With a null convertView the adapter builds a fresh row from its current state, even for
		// a position that is not on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The same app's screen again, as ReplaceListActivity or its older copy ReplaceList. */
	private ActivityController<? extends Activity> open(Class<? extends Activity> type) {
		// Copies this screen's intent with all its extras and only changes the target class, so
		// both screens show the same app.
		ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, new Intent(screen.getIntent()).setClass(screen, type)).setup();
		ListView rows = opened.get().findViewById(R.id.list);
		// Also waits for a laid-out child, because progress and the tests read getChildAt(0).
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		return opened;
	}

	/** What the shown first row of the list says of its download: its percent, or "" while it shows the button. */
	private static String progress(Activity shown) {
		TextView percent = ((ListView) shown.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.percent);
		// The percent view shows only while a download is running; otherwise an empty string is
		// returned.
		return percent.isShown() ? percent.getText().toString() : "";
	}

	/** Nothing more reaches the main looper within a second: no timer is refreshing the list any longer. */
	private static void assertNoRefresh() throws InterruptedException {
		AppRun.idle(100);
		Thread.sleep(1200);
		// After draining pending work and waiting 1.2 s, the main looper must have nothing queued.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	private int installIcon(int position) {
		// The resource id the install button's drawable was created from: install or install_done.
		return shadowOf(((ImageButton) row(position).findViewById(R.id.install)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsAlternativesAndOpensTheirScreens() {
		// Header with the title, the editor line and text, then the recommended entries with their
		// counts.
		assertTrue(AppRun.texts(screen), AppRun.texts(screen).contains("快打输入法\n")
				&& AppRun.texts(screen).contains("编辑：老陈\n输入法能读到你打的每一个字，权限多、联网频繁的要当心。\n"
						+ "[image]\n回声FM\n4\n[image]\n星幕播放器\n3\n"));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("[image]\n青竹输入法\n完全离线，不申请联网权限。\n18.4M\n[image]\n", AppRun.texts(row(0)));
		assertEquals("[image]\n云帆 输入法\n联想准确，支持离线词库。\n29.7M\n[image]\n", AppRun.texts(row(1)));
		list.performItemClick(row(0), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The alternative's AppId is passed on, and DName carries the app being replaced.
		assertEquals(6, detail.getIntExtra("AppId", 0));
		assertEquals("快打输入法", detail.getStringExtra("DName"));
		// r2 opens AdListActivity for the second recommended entry, app 13.
		screen.findViewById(R.id.r2).performClick();
		Intent recommended = shadowOf(screen).getNextStartedActivity();
		assertEquals(AdListActivity.class.getName(), recommended.getComponent().getClassName());
		assertEquals(13, recommended.getIntExtra("appId", 0));
		assertEquals("星幕播放器", recommended.getStringExtra("title"));
		screen.findViewById(R.id.uninstall).performClick();
		Intent uninstall = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// Uninstalling uses ACTION_DELETE with a package: URI for the app being replaced.
		assertEquals("package:a.fast", uninstall.getDataString());
	}

	@Test
	public void installStatesAgainstInstalledAppsAndAliases() {
		assertEquals(R.drawable.install, installIcon(0));
		// 云帆 输入法 counts as installed because 云帆拼音 is installed under its alias. 青竹输入法 is not
		// installed yet.
		assertEquals(R.drawable.install_done, installIcon(1));
		AppRun.install("a.qz", "青竹输入法");
		// The install state is recomputed on resume.
		controller.pause().resume();
		AppRun.idle(300);
		assertEquals(R.drawable.install_done, installIcon(0));
		assertEquals(R.drawable.install_done, installIcon(1));
		ActivityController<? extends Activity> older = open(ReplaceList.class);
		older.pause().resume();
		AppRun.idle(300);
		list = older.get().findViewById(R.id.list);
		// The older copy must also find the alias match.
		assertEquals(R.drawable.install_done, installIcon(1));
	}

	@Test
	public void installDownloadsAndOpensTheInstaller() throws InterruptedException {
		row(0).findViewById(R.id.install).performClick();
		AppRun.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The start toast names the app, and the installer then opens on the file named after
		// AppId 6.
		assertTrue(ShadowToast.showedToast("开始下载青竹输入法"));
		AppRun.assertInstaller(shadowOf(screen).getNextStartedActivity(), "6.apk");
		AppRun.waitFor(() -> "文件下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		// Once the download has finished, no timer may keep refreshing the list.
		assertNoRefresh();
	}

	@Test
	public void olderCopyDownloadsAndSaysWhenDone() throws InterruptedException {
		Activity older = open(ReplaceList.class).get();
		((ListView) older.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.install).performClick();
		AppRun.waitFor(() -> shadowOf(older).peekNextStartedActivity() != null);
		AppRun.assertInstaller(shadowOf(older).getNextStartedActivity(), "6.apk");
		AppRun.waitFor(() -> "文件下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertNoRefresh();
	}

	/** The packages' folder cannot be made (a file holds its name): the row says so and its button works again. */
	@Test
	public void failedDownloadSaysSoAndAllowsARetry() throws IOException {
		// createNewFile puts a plain file where the packages' folder should go. Both screen types
		// then fail to download.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tihuan").createNewFile());
		for (Class<? extends Activity> type : List.of(ReplaceListActivity.class, ReplaceList.class)) {
			Activity shown = open(type).get();
			View install = ((ListView) shown.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.install);
			install.performClick();
			AppRun.waitFor(() -> "文件下载失败！".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(type.getSimpleName(), install.isClickable());
			// Clearing toasts makes the next screen's wait need a fresh failure toast.
			ShadowToast.reset();
		}
	}

	/**
	 * A download's stored progress refreshes its row while the screen is shown and again after a return (50% there,
	 * counted once per installed package, made 200, a multiple of 100), and not while it is paused.
	 */
	@Test
	public void storedProgressRefreshesTheRowOnlyWhileShown() throws InterruptedException {
		SharedPreferences sp = screen.getSharedPreferences("SP", Context.MODE_PRIVATE);
		for (Class<? extends Activity> type : List.of(ReplaceListActivity.class, ReplaceList.class)) {
			// Reset to 40 for each screen type, so the first wait sees that value and not the
			// previous loop's 60.
			sp.edit().putInt("青竹输入法", 40).commit();
			ActivityController<? extends Activity> shown = open(type);
			AppRun.waitFor(() -> "40%".equals(progress(shown.get())));
			shown.pause();
			// While paused nothing may poll, even though the download is not finished.
			assertNoRefresh();
			sp.edit().putInt("青竹输入法", 50).commit();
			shown.resume();
			// After resume, refreshing must start again. The later change to 60 has to appear
			// without another pause.
			AppRun.idle(300);
			sp.edit().putInt("青竹输入法", 60).commit();
			AppRun.waitFor(() -> "60%".equals(progress(shown.get())));
			shown.pause();
			assertNoRefresh();
		}
	}

	@Test
	public void messageButtonPostsToTheBoard() {
		View name = screen.findViewById(R.id.username);
		View message = screen.findViewById(R.id.MsgIn);
		// The name and message fields stay hidden until the first press of the message button.
		assertFalse(name.isShown() || message.isShown());
		screen.findViewById(R.id.MsgBtn).performClick();
		assertTrue(name.isShown() && message.isShown());
		((EditText) name).setText("小王");
		((EditText) message).setText("青竹输入法确实好用");
		// A second press, with both fields filled in, sends the message.
		screen.findViewById(R.id.MsgBtn).performClick();
		// Waits past the sending toast for the result toast.
		AppRun.waitFor(() -> !"发送中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送成功，需审核后显示", ShadowToast.getTextOfLatestToast());
		// A successful send hides both fields again.
		assertFalse(name.isShown() || message.isShown());
	}
}
