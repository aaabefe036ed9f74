/*
 * Drives GuessYouLikeActivity with appcount 15 over a set of installed packages. It checks the
 * listed apps, that a tap opens DetailActivity with the tapped app's AppId and title, and that
 * returning after a package install reloads a shorter list. The tall h2000dp screen lets the list
 * lay out its rows as children, so the texts and getChildAt calls reach them.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsabex.frame.view.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GuessYouLikeActivityTest {

	/**
	 * Kept as a controller so the second test can pause and resume the screen.
	 */
	private ActivityController<GuessYouLikeActivity> screen;
	private PullListView list;

	private void open() {
		AppRun.server();
		AppRun.install("a.jifeng", "疾风浏览器");
		AppRun.install("a.kuaida", "快打 输入法");
		AppRun.install("a.xiaolu", "小鹿音乐");
		AppRun.install("a.foo", "Foo Bar");
		// setup runs the activity through create, start and resume before its data arrives.
		screen = Robolectric.buildActivity(GuessYouLikeActivity.class, new Intent().putExtra("appcount", 15)).setup();
		list = screen.get().findViewById(R.id.order_list1);
		AppRun.waitFor(() -> list.getAdapter() != null);
		// Draining the main looper lets the rows be laid out after the adapter is set.
		AppRun.idle(100);
	}

	@Test
	public void listsAppsOfMissingCategoriesAndOpensTheirDetail() {
		open();
		// The adapter holds two positions beyond the apps, so 15 apps give a count of 17.
		assertEquals(15, list.getAdapter().getCount() - 2);
		assertTrue(AppRun.texts(list).contains("[image]\n星幕播放器\n几乎支持所有视频格式，硬件解码省电。\n16.3M\n[image]\n北斗出行\n"));
		// Position 2 is the app in the second row of text above. The title is passed with a
		// trailing comma, as DetailActivity expects.
		list.performItemClick(list.getChildAt(0), 2, 0);
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(16, next.getIntExtra("AppId", 0));
		assertEquals("北斗出行,", next.getStringExtra("title"));
	}

	@Test
	public void refreshesOnReturnAfterAPackageIsAdded() {
		open();
		// With no package change, a pause and resume only reports a successful load.
		screen.pause().resume();
		assertEquals("加載成功", ShadowToast.getTextOfLatestToast());
		screen.pause();
		// Installing 星幕 while the screen is paused changes the local data that the screen compares
		// on resume.
		AppRun.install("a.xingmu", "星幕");
		screen.resume();
		assertEquals("本地数据发生变化,正在刷新", ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> "加載成功".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.idle(100);
		// After the reload, apps whose rows mention 视频 are gone and the count falls from 15 to 12.
		assertEquals(12, list.getAdapter().getCount() - 2);
		assertFalse(TrashAppListActivityTest.rows(list).contains("视频"));
	}
}
