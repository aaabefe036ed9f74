/*
 * Robolectric tests of the scan screen. After six labeled apps are installed and scan is tapped,
 * the pull list shows rows grouped under headers. The tests check the grouped text, the intent an
 * app row opens, folding a header, an unknown app's tip, and reloads on pull and on resume. The
 * expected text is built from the group constants in list order.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsabex.frame.view.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A screen 2000 dp tall lays out every row as a child, which tap and getChildAt rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppListActivityTest {

	/**
	 * Labels that contain spaces show without them: the label installed for this row has a space
	 * and the row text does not.
	 */
	private static final String POOR = "垃圾应用1款，应该换\n快打输入法\n有 2 款替换应用\n";
	private static final String RELIABLE = "靠谱应用1款，试试新鲜的？\n小鹿音乐\n有 3 款备选应用\n";
	private static final String COMPLETE = "2款品种你已经装齐了\n疾风浏览器\n有 0 款替换应用\n轻帆浏览器\n有 0 款备选应用\n";
	private static final String REST = "必备的或专属的1款不好换\n晨光浏览器\n2款太个性了，我们还没研究到\n应用替换\nFooBar\n";

	private ActivityController<AppListActivity> screen;
	private PullListView list;

	private void scan() {
		AppRun.server();
		AppRun.install("a.jifeng", "疾风浏览器");
		AppRun.install("a.kuaida", "快打 输入法");
		AppRun.install("a.qingfan", "轻帆浏览器");
		AppRun.install("a.chenguang", "晨光浏览器");
		AppRun.install("a.xiaolu", "小鹿音乐");
		AppRun.install("a.foo", "Foo Bar");
		screen = Robolectric.buildActivity(AppListActivity.class, new Intent()).setup();
		AppRun.idle(200);
		screen.get().findViewById(R.id.btnScan).performClick();
		list = screen.get().findViewById(R.id.order_list);
		// The last group ends with the unknown app's row, so its appearance means the whole list
		// is shown.
		AppRun.waitFor(() -> TrashAppListActivityTest.rows(list).endsWith("FooBar\n"));
	}

	private void tap(int position) {
		// Converts an adapter position to a child index. Position 0 is the pull header, so 1 is
		// the first group header and 2 is its app row.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		AppRun.idle(100);
	}

	@Test
	public void scanShowsFiveHeadedGroupsAndAnAppRowOpensItsAlternatives() {
		scan();
		assertEquals(POOR + RELIABLE + COMPLETE + REST, TrashAppListActivityTest.rows(list));
		// Child 2 is that first app row.
		assertEquals("2", TrashAppListActivityTest.colored(list.getChildAt(2).findViewById(R.id.tagName)));
		tap(2);
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(ReplaceListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("快打输入法 a.kuaida 4 老陈 3", next.getStringExtra("title") + " " + next.getStringExtra("packname") + " "
				+ next.getIntExtra("appId", 0) + " " + next.getStringExtra("Editor") + " " + next.getIntExtra("AppGroupId", 0));
	}

	@Test
	public void anUnknownAppsRowAlwaysHasATip() {
		scan();
		// getCount includes the pull header and the footer, so count - 2 is the last app row: 14 -
		// 2 = 12.
		int foo = list.getCount() - 2;
		for (int i = 0; i < 100; i++) {
			// Every one of the hundred builds must give a non-empty tip.
			View row = list.getAdapter().getView(foo, null, list);
			assertEquals("FooBar", ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertNotEquals("", ((TextView) row.findViewById(R.id.txt3)).getText().toString());
		}
	}

	@Test
	public void aHeaderFoldsAndUnfoldsItsOwnRows() {
		scan();
		// Position 5 is the third group's header; tapping it hides that group's two rows and
		// leaves the others in place.
		tap(5);
		assertEquals(POOR + RELIABLE + "2款品种你已经装齐了\n" + REST, TrashAppListActivityTest.rows(list));
		tap(5);
		assertEquals(POOR + RELIABLE + COMPLETE + REST, TrashAppListActivityTest.rows(list));
	}

	@Test
	public void reloadsOnPullAndOnResume() {
		scan();
		AppRun.install("a.shenglang", "声浪音乐");
		TrashAppListActivityTest.pull(list);
		AppRun.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The newly installed app joins the first group and raises its count from 1 to 2.
		AppRun.waitFor(() -> TrashAppListActivityTest.rows(list).startsWith("垃圾应用2款，应该换\n快打输入法\n有 2 款替换应用\n声浪音乐\n"));
		screen.pause();
		// Installed while the screen is paused, so only the resume can pick it up.
		AppRun.install("a.lulutong", "路路通地图");
		screen.resume();
		AppRun.waitFor(() -> TrashAppListActivityTest.rows(list).contains("垃圾应用3款，应该换\n快打输入法\n有 2 款替换应用\n声浪音乐\n有 2 款替换应用\n路路通地图\n"));
	}
}
