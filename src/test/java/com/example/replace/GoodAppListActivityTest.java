/*
 * Opens GoodAppListActivity with appcount 2 over four installed packages. Only two of them appear
 * in the grid. Each tap on a cell shows the next message of one running sequence: 33 taps
 * alternate between the two cells, and the first three and last three messages are checked.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoodAppListActivityTest {

	@Test
	public void showsHardToReplaceAppsAndEachTapTheNextMessage() {
		AppRun.server();
		AppRun.install("a.chenguang", "晨光浏览器");
		AppRun.install("a.jifeng", "疾风浏览器");
		AppRun.install("a.qingzhu", "青竹输入法");
		AppRun.install("a.foo", "Foo Bar");
		Activity screen = AppRun.start(GoodAppListActivity.class, new Intent().putExtra("appcount", 2));
		GridView grid = screen.findViewById(R.id.gridview);
		// appcount 2 becomes exactly two cells once the list has loaded.
		AppRun.waitFor(() -> grid.getChildCount() == 2);
		// Of the four installed labels, only these two appear, in this order.
		assertEquals("晨光浏览器\n青竹输入法\n", AppRun.texts(grid).replace("[image]\n", ""));
		assertEquals("加載成功", ShadowToast.getTextOfLatestToast());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 33; i++) {
			// The taps alternate between cells 0 and 1, but the messages still follow one
			// sequence, so the order does not depend on which cell is tapped.
			grid.performItemClick(grid.getChildAt(i % 2), i % 2, 0);
			shown.add(ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Arrays.asList("您的app已经相当优秀了", "不好换啊", "已经很牛了"), shown.subList(0, 3));
		// The 33rd message equals the first, so the sequence starts over after 32 taps.
		assertEquals(Arrays.asList("1", "peng!你赢了", "您的app已经相当优秀了"), shown.subList(30, 33));
	}
}
