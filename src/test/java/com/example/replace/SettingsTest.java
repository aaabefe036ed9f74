/*
 * Opens the Set screen and follows each of its three list entries to the activity it starts. It
 * checks sharing through a chooser, sending feedback and reading the result toast, and the about
 * screen's version text. A second test sends feedback with an empty message.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@SuppressWarnings("unchecked")
	private static Activity open(Set set, int entry) throws ClassNotFoundException {
		ListView list = set.findViewById(R.id.setList);
		// performItemClick needs a row view, so one is built from the adapter for that position.
		// The started Intent's class is then loaded by name and launched with that same Intent.
		list.performItemClick(list.getAdapter().getView(entry, null, list), entry, 0);
		Intent intent = shadowOf(set).getNextStartedActivity();
		return AppRun.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static void send(Activity feedback, String name, String message) {
		((EditText) feedback.findViewById(R.id.username)).setText(name);
		((EditText) feedback.findViewById(R.id.MsgIn)).setText(message);
		// Cleared first so the wait ends on the toast for this send, not on one from an earlier
		// screen.
		ShadowToast.reset();
		feedback.findViewById(R.id.MsgBtn).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void threeEntriesEachWork() throws Exception {
		AppRun.server();
		Set set = AppRun.start(Set.class, new Intent());
		assertEquals("[image]\n设置\n[image]\n分享给好友\n[image]\n用户反馈\n[image]\n关于我们\n", AppRun.texts(set));

		Activity share = open(set, 0);
		assertEquals("分享给好友", ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我发现一个很有趣的应用，你也试试吧 http://www.scanapp.example", send.getStringExtra(Intent.EXTRA_TEXT));
		// The share screen shows a toast, starts the chooser and finishes itself.
		assertTrue(share.isFinishing());

		Activity feedback = open(set, 1);
		send(feedback, "小王", "希望能按分类浏览");
		assertEquals("发送成功，需审核后显示", ShadowToast.getTextOfLatestToast());
		// After a successful send the message field is emptied, while the name field is not
		// checked.
		assertEquals("", ((EditText) feedback.findViewById(R.id.MsgIn)).getText().toString());

		assertTrue(AppRun.texts(open(set, 2)).endsWith("应用替换\n版本 1.0\n"));
	}

	@Test
	public void feedbackShowsTheServersErrorForAnEmptyMessage() {
		AppRun.server();
		send(AppRun.start(FeedBackActivity.class, new Intent()), "小王", "");
		assertEquals("留言内容不能为空，请重试", ShadowToast.getTextOfLatestToast());
	}
}
