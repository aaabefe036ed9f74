/*
 * Drives SameAppListActivity under Robolectric with five installed packages and an appcount extra
 * of 2. It then checks the grid's title, its rows and their order, the load toast, and the
 * coloured count in the first row. Finally it checks that tapping that row starts an Intent which
 * ReplaceListActivity accepts as a reference screen.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SameAppListActivityTest {

	@Test
	public void showsReliableAppsWithAlternativesFirstAndOpensThemAsReference() {
		AppRun.server();
		AppRun.install("a.qingfan", "轻帆浏览器");
		AppRun.install("a.chenguang", "晨光浏览器");
		AppRun.install("a.jifeng", "疾风浏览器");
		AppRun.install("a.xiaolu", "小鹿音乐");
		AppRun.install("a.foo", "Foo Bar");
		Activity screen = AppRun.start(SameAppListActivity.class, new Intent().putExtra("appcount", 2));
		GridView grid = screen.findViewById(R.id.gridview);
		// The grid fills after the activity starts, so the checks below wait until the second
		// expected row's label shows.
		AppRun.waitFor(() -> AppRun.texts(grid).contains("轻帆浏览器"));
		assertEquals("靠谱应用2款", ((TextView) screen.findViewById(R.id.appTitle)).getText().toString());
		// Each icon adds an image placeholder line, which is removed so only labels and counts
		// remain. The row with 3 alternatives comes before the row with 0, and the other three
		// installed packages are absent.
		assertEquals("小鹿音乐\n同类 3 款\n轻帆浏览器\n同类 0 款\n", AppRun.texts(grid).replace("[image]\n", ""));
		assertEquals("加載成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", TrashAppListActivityTest.colored(grid.getChildAt(0).findViewById(R.id.tagName)));
		// Position 0 is the first row, the one with 3 alternatives, so its label and package come
		// back in the extras.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("小鹿音乐 a.xiaolu 8 2", next.getStringExtra("title") + " " + next.getStringExtra("packname") + " "
				+ next.getIntExtra("appId", 0) + " " + next.getIntExtra("AppGroupId", 0));
		assertTrue(AppRun.texts(AppRun.start(ReplaceListActivity.class, next)).startsWith("[image]\n参考应用\n"));
	}
}
