/*
 * Drives TrashAppListActivity through its list of poor apps: rows and counts, tapping a row,
 * pull-to-refresh, the load-more footer, and reloading on resume after the packages change. The
 * h2000dp qualifier gives a tall screen, so every row is laid out as a child view. open() installs
 * five packages, builds the activity with appcount 2 and waits for the second row. The static
 * helpers pull, rows and colored are also called from other tests in this package.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
public class TrashAppListActivityTest {

	private ActivityController<TrashAppListActivity> screen;
	private PullListView list;

	/** Drags a list down from its top by 300 px and lets go, as a finger does. */
	static void pull(View list) {
		// All events share one down time, and each event time grows with y, so the gesture reads
		// as a steady drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Fifteen moves run from y 30 to 310 in 20 px steps, a continuous 300 px drag from the
		// down point at y 10.
		for (int y = 30; y <= 310; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
	}

	/** The texts of the list's visible item rows, without the pull header and the footer. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position first-visible + i. Positions inside the header range,
			// or at or past count minus footers, are skipped, so only data rows are collected.
			int pos = list.getFirstVisiblePosition() + i;
			if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) {
				out.append(AppRun.texts(list.getChildAt(i)).replace("[image]\n", ""));
			}
		}
		return out.toString();
	}

	/** The text under the view's one colour span. */
	static String colored(View view) {
		Spanned text = (Spanned) ((TextView) view).getText();
		// Only the first span is used; a text with no ForegroundColorSpan throws
		// ArrayIndexOutOfBoundsException here.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	private void open() {
		AppRun.server();
		AppRun.install("a.jifeng", "疾风浏览器");
		AppRun.install("a.kuaida", "快打 输入法");
		AppRun.install("a.qingfan", "轻帆浏览器");
		AppRun.install("a.chenguang", "晨光浏览器");
		AppRun.install("a.foo", "Foo Bar");
		screen = Robolectric.buildActivity(TrashAppListActivity.class, new Intent().putExtra("appcount", 2)).setup();
		list = screen.get().findViewById(R.id.order_list1);
		// The label installed as 快打 输入法 appears in the rows without its space.
		AppRun.waitFor(() -> rows(list).contains("快打输入法"));
	}

	private String title() {
		return ((TextView) screen.get().findViewById(R.id.appTitle)).getText().toString();
	}

	@Test
	public void showsEachPoorAppWithItsAlternativeCountAndOpensItsAlternatives() {
		open();
		assertEquals("不给力应用2款", title());
		assertEquals("疾风浏览器\n有 0 款替换应用\n快打输入法\n有 2 款替换应用\n", rows(list));
		assertEquals("加載成功", ShadowToast.getTextOfLatestToast());
		// Child 0 is the pull header, so children 1 and 2 are the two data rows, and child 2 is
		// the row with 2 alternatives.
		assertEquals("2", colored(list.getChildAt(2).findViewById(R.id.tagName)));
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(ReplaceListActivity.class.getName(), next.getComponent().getClassName());
		Bundle b = next.getExtras();
		assertEquals("2 4 快打输入法 a.kuaida 暂无 3", b.getInt("localid") + " " + b.getInt("appId") + " " + b.getString("title")
				+ " " + b.getString("packname") + " " + b.getString("Editor") + " " + b.getInt("AppGroupId"));
	}

	@Test
	public void pullReloadsTheListAndTheFooterLoadsMore() {
		open();
		AppRun.install("a.shenglang", "声浪音乐");
		pull(list);
		// The refreshing text is checked right after release, while the reload is still under way.
		assertTrue(AppRun.texts(list).contains("正在刷新..."));
		AppRun.waitFor(() -> rows(list).contains("声浪音乐\n有 3 款替换应用"));
		assertEquals("不给力应用3款", title());
		assertFalse(AppRun.texts(list).contains("正在刷新..."));
		// The last child is the footer, which is skipped by rows.
		TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1);
		assertEquals("点击加载更多", footer.getText().toString());
		footer.performClick();
		// The footer text changes on the same tap, without waiting for any load.
		assertEquals("没有更多了", footer.getText().toString());
	}

	@Test
	public void reloadsOnResumeOnlyWhenPackagesChanged() {
		open();
		// A pause and resume with no package change leaves the latest toast as the earlier load
		// toast, so no reload was announced.
		screen.pause().resume();
		assertEquals("加載成功", ShadowToast.getTextOfLatestToast());
		screen.pause();
		AppRun.install("a.shenglang", "声浪音乐");
		screen.resume();
		assertEquals("本地数据发生变化,正在刷新", ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> rows(list).contains("声浪音乐"));
	}
}
