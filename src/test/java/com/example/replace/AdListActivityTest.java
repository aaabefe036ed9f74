/*
 * Robolectric tests of the category list screen and of the other list screen AdList, run against
 * the stub server and a fixed set of installed apps. Each test starts from the screen that open
 * builds and reads rows by building adapter views. The tests drive clicks, downloads and the
 * message box, then check started intents, toasts, button icons and how often the list refreshes.
 * They wait on the looper through AppRun because the server replies on other threads.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdListActivityTest {

	private AdListActivity screen;
	private ListView list;

	/** 小鹿 音乐 and 声浪音乐 are installed; ReplaceListActivity's recommended item 回声FM opens the screen. */
	@Before
	public void open() {
		AppRun.server();
		AppRun.install("a.deer", "小鹿 音乐");
		AppRun.install("a.wave", "声浪音乐");
		AppRun.install("a.note", "记事本");
		// The screen builds its list from these three extras; one test later checks that the title
		// comes back as DName.
		screen = AppRun.start(AdListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdListActivity.class)
				.putExtra("appId", 9).putExtra("title", "回声FM").putExtra("tagImg", "http://server.example:3213/img/9.png"));
		list = screen.findViewById(R.id.list);
		// The adapter appears only after the server's reply, so every test can count on rows being
		// there.
		AppRun.waitFor(() -> list.getAdapter() != null);
	}

	private View row(int position) {
		// Builds a fresh row view on each call rather than using the one on screen, so it reflects
		// the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** How often the list is refreshed in about a second, the main looper running. */
	private static int refreshesInASecond(ListView list) throws InterruptedException {
		// An array so that the anonymous observer can increment it.
		int[] refreshes = {0};
		DataSetObserver counter = new DataSetObserver() {
			public void onChanged() {
				refreshes[0]++;
			}
		};
		// Drains changes already queued, so that only the ones posted during the window are
		// counted.
		AppRun.idle(100);
		list.getAdapter().registerDataSetObserver(counter);
		// Ten rounds, each a 100 ms real sleep that lets worker threads post followed by 100 ms of
		// looper time that delivers their posts.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			AppRun.idle(100);
		}
		list.getAdapter().unregisterDataSetObserver(counter);
		return refreshes[0];
	}

	@Test
	public void showsTheCategoryAndOpensItsScreens() {
		// Passing the texts as the message shows the whole screen when the assertion fails.
		assertTrue(AppRun.texts(screen), AppRun.texts(screen).startsWith("[image]\n推荐的应用\n")
				&& AppRun.texts(screen).contains("编辑：阿青\n音乐应用越做越大，开屏广告和会员墙让听歌变得麻烦。\n"
						+ "[image]\n星幕播放器\n3\n[image]\n北斗出行\n3\n"));
		assertEquals(6, list.getAdapter().getCount());
		String rows = "";
		for (int i = 0; i < 4; i++) {
			// The second text line of each row holds its name.
			rows += AppRun.texts(row(i)).split("\n")[1] + ";";
		}
		assertEquals("回声FM;小鹿 音乐;静听;声浪音乐;", rows);
		// Row 2 opens the detail screen with its own id, 10, and with the category title as DName.
		list.performItemClick(row(2), 2, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(10, detail.getIntExtra("AppId", 0));
		assertEquals("回声FM", detail.getStringExtra("DName"));
		// r1 opens another category, appId 13, and finishes this one.
		screen.findViewById(R.id.r1).performClick();
		Intent recommended = shadowOf(screen).getNextStartedActivity();
		assertEquals(AdListActivity.class.getName(), recommended.getComponent().getClassName());
		assertEquals(13, recommended.getIntExtra("appId", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void installStatesAgainstInstalledApps() {
		int[] icons = new int[4];
		for (int i = 0; i < 4; i++) {
			icons[i] = shadowOf(((ImageButton) row(i).findViewById(R.id.install)).getDrawable()).getCreatedFromResId();
		}
		// Rows 1 and 3 carry labels of installed apps, so they show as installed; rows 0 and 2
		// offer install.
		assertEquals(R.drawable.install, icons[0]);
		assertEquals(R.drawable.install_done, icons[1]);
		assertEquals(R.drawable.install, icons[2]);
		assertEquals(R.drawable.install_done, icons[3]);
	}

	@Test
	public void installDownloadsAndOpensTheInstaller() throws InterruptedException {
		row(2).findViewById(R.id.install).performClick();
		AppRun.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The package is named after row 2's app id, 10.
		AppRun.assertInstaller(shadowOf(screen).getNextStartedActivity(), "10.apk");
		AppRun.waitFor(() -> "文件下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		// Once the download has finished, the list must stop refreshing.
		assertEquals(0, refreshesInASecond(list));
	}

	/** The older copy AdList: 小鹿 音乐 shows as installed, and its download ends like AdListActivity's. */
	@Test
	public void adListMarksInstalledAppsAndEndsItsDownload() throws InterruptedException {
		// Uses the same extras as open's screen, so both classes show the same rows.
		AdList old = AppRun.start(AdList.class, new Intent(RuntimeEnvironment.getApplication(), AdList.class).putExtras(screen.getIntent()));
		ListView oldList = old.findViewById(R.id.list);
		AppRun.waitFor(() -> oldList.getAdapter() != null);
		View row1 = oldList.getAdapter().getView(1, null, oldList);
		assertEquals(R.drawable.install_done, shadowOf(((ImageButton) row1.findViewById(R.id.install)).getDrawable()).getCreatedFromResId());
		oldList.getAdapter().getView(2, null, oldList).findViewById(R.id.install).performClick();
		AppRun.waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
		AppRun.assertInstaller(shadowOf(old).getNextStartedActivity(), "10.apk");
		AppRun.waitFor(() -> "文件下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, refreshesInASecond(oldList));
	}

	/** A partial download stored for 小鹿 音乐: the list's polling stops while the screen is paused and starts again on resume. */
	@Test
	public void partialDownloadPollingStopsOnPauseAndRestartsOnResume() throws InterruptedException {
		for (Class<? extends Activity> type : Arrays.asList(AdListActivity.class, AdList.class)) {
			// A stored percent of 40 under the app's label, written before each build so that both
			// classes see it and start polling.
			RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putInt("小鹿 音乐", 40).commit();
			ActivityController<? extends Activity> paused = Robolectric.buildActivity(type,
					new Intent(RuntimeEnvironment.getApplication(), type).putExtras(screen.getIntent())).setup();
			ListView pausedList = paused.get().findViewById(R.id.list);
			AppRun.waitFor(() -> pausedList.getAdapter() != null);
			paused.pause();
			// The class name labels which screen failed.
			assertEquals(type.getSimpleName(), 0, refreshesInASecond(pausedList));
			paused.resume();
			// More than one refresh in the second shows that polling started again.
			assertTrue(type.getSimpleName(), refreshesInASecond(pausedList) > 1);
		}
	}

	@Test
	public void messageShowsTheServersErrorThenSends() {
		// Two taps with an empty message; the wait ends when the latest toast is no longer the
		// sending notice.
		screen.findViewById(R.id.MsgBtn).performClick();
		screen.findViewById(R.id.MsgBtn).performClick();
		AppRun.waitFor(() -> !"发送中".equals(ShadowToast.getTextOfLatestToast()));
		// The server's own error text followed by the screen's retry suffix.
		assertEquals("留言内容不能为空，请重试", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.MsgIn)).setText("电台节目很全");
		screen.findViewById(R.id.MsgBtn).performClick();
		AppRun.waitFor(() -> !"发送中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送成功，需审核后显示", ShadowToast.getTextOfLatestToast());
	}
}
