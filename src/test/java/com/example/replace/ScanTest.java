/*
 * Exercises ScanActivity under Robolectric against four installed packages: the result screen,
 * failure handling, the comment for each score band, exiting with two back presses, rescanning on
 * resume after an install, and sharing. open() keeps its ActivityController in a field, so
 * installWhileAway can pause, stop, restart and resume the same instance. scanOn uses reflection
 * to swap ZyccstApplication's static requestQueue for one on a canned Network. It restores the
 * original queue in a finally block, so a failing assertion cannot leave later scans on the fake
 * network.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * Set by each open() call and read by installWhileAway, so it always refers to the most
	 * recently opened activity.
	 */
	private ActivityController<ScanActivity> controller;

	@Before
	public void installApps() {
		AppRun.server();
		AppRun.install("com.example.jifeng", "疾风浏览器");
		AppRun.install("com.example.yunfan", "云帆 输入法");
		AppRun.install("com.example.huisheng", "回声电台");
		AppRun.install("com.example.notes", "记事本");
	}

	@Test
	public void scanShowsScoreAndCountsOfInstalledApps() {
		ScanActivity scan = open();
		// This is checked before any scan; installApps adds four packages, yet the screen reports
		// five.
		assertTrue(AppRun.texts(scan).contains("您共安装了5款应用，"));
		scanned(scan);
		// After a scan, the texts follow view order: score, comment, buttons, then the category
		// counts. The score 71 falls in the 71..80 band that scoreCommentBands also covers.
		assertEquals("71\n还有一些不给力应用\n分享\n重新扫描\n[image]\n不给力应用1款\n靠谱应用1款\n查漏补缺20款\n每天推荐1款\n",
				AppRun.texts(scan));
		// tap asserts which component was started and returns its Intent, so the appcount extra
		// can be compared with the counts shown. Both trash and same get 1, while guess gets 15
		// although the screen shows 20.
		assertEquals(1, tap(scan, R.id.trash, TrashAppListActivity.class).getIntExtra("appcount", -1));
		assertEquals(1, tap(scan, R.id.same, SameAppListActivity.class).getIntExtra("appcount", -1));
		assertEquals(15, tap(scan, R.id.guess, GuessYouLikeActivity.class).getIntExtra("appcount", -1));
		tap(scan, R.id.good, CoolActivity.class);
		// Rescan starts a new ScanActivity, and this instance must finish, as the next line
		// checks.
		tap(scan, R.id.rescan, ScanActivity.class);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void failedScansShowTheError() throws Exception {
		ScanActivity scan = open();
		// Every request fails with NoConnectionError before any reply arrives. That gives the
		// error toast and the error drawable, and the button stays clickable for a retry.
		scanOn(scan, request -> {
			throw new NoConnectionError();
		});
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		ImageButton button = scan.findViewById(R.id.btnScan);
		assertEquals(R.drawable.btnerr, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertTrue(button.isClickable());
		// The server answers GetReplaceAppCount for any name list, so a reply without Data is served here.
		scanOn(scan, reply("{\"ErrorCode\":1,\"ErrorMessage\":\"服务暂停\"}"));
		// The server's ErrorMessage comes first, followed by a fixed failure text.
		assertEquals("服务暂停获取数据失败！请稍后刷新重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scoreCommentBands() throws Exception {
		// Canned replies: the server's scores for this catalogue lie within 34..97 (the app itself is always sent, unknown).
		String[] scores = { "10", "30", "31", "40", "41", "50", "51", "70", "71", "80", "81", "85", "86", "90", "91", "95", "96", "99", "100" };
		StringBuilder shown = new StringBuilder();
		// Each score gets a fresh activity, so an earlier comment cannot remain on screen. Pairs
		// such as 30/31 and 70/71 sit on either side of each band boundary.
		for (String score : scores) {
			ScanActivity scan = open();
			scanOn(scan, reply("{\"ErrorCode\":0,\"ErrorMessage\":\"\",\"Data\":{\"Score\":\"" + score + "\"}}"));
			// Only the text before the share button is kept, with score and comment joined by a
			// space, for example "71 " followed by its comment.
			shown.append(AppRun.texts(scan).split("\n分享")[0].replace('\n', ' ')).append('\n');
		}
		assertEquals("10 赶紧查漏补缺吧\n30 赶紧查漏补缺吧\n31 替换能大幅度提高您的应用质量\n40 替换能大幅度提高您的应用质量\n"
				+ "41 一大波优秀的应用正在路上\n50 一大波优秀的应用正在路上\n51 不给力的应用太多了？\n70 不给力的应用太多了？\n"
				+ "71 还有一些不给力应用\n80 还有一些不给力应用\n81 多体验更多优秀应用吧\n85 多体验更多优秀应用吧\n"
				+ "86 手机达人！换掉不给力应用吧\n90 手机达人！换掉不给力应用吧\n91 行业领先！您的应用几乎都是最优秀\n"
				+ "95 行业领先！您的应用几乎都是最优秀\n96 一步之遥！离完美只有一丁点距离\n99 一步之遥！离完美只有一丁点距离\n"
				+ "100 完美无缺！万中无一的app达人\n", shown.toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		ScanActivity scan = open();
		// The first press only shows a toast. The second is dispatched without advancing the
		// clock, so it falls inside the two-second window and finishes the activity.
		back(scan);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(scan.isFinishing());
		back(scan);
		assertTrue(scan.isFinishing());
		// The shadow ActivityManager records the package passed to killBackgroundProcesses, and
		// exiting must name the app's own package.
		ActivityManager am = (ActivityManager) scan.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals(scan.getPackageName(), shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void resumeAfterInstallRescansAndShowsScoreChange() {
		ScanActivity scan = open();
		scanned(scan);
		// Installing while the activity is stopped and then resuming it is what produces the
		// refreshing toast checked next.
		installWhileAway("com.example.shenglang", "声浪音乐");
		assertEquals("正在获取最新分数", ShadowToast.getTextOfLatestToast());
		// The score drops from 71 to 64, so the change reads -7.0. The comment moves into the
		// 51..70 band, and the poor-app count rises from 1 to 2.
		changed(scan, "-7.0");
		assertEquals("64\n不给力的应用太多了？\n分享\n重新扫描\n[image]\n不给力应用2款\n靠谱应用1款\n查漏补缺20款\n每天推荐1款\n",
				AppRun.texts(scan));
		installWhileAway("com.example.qingzhu", "青竹输入法");
		// The second install adds 5, so 64 + 5 = 69. The shared text counts 7 apps: the five at
		// start plus two installs.
		changed(scan, "+5.0");
		assertTrue(AppRun.texts(scan).startsWith("69\n"));
		assertEquals("我安装了7个app，得69分，没有获得称号。试试你有多少分？ http://www.scanapp.example",
				shared(scan).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareCopiesIconAndSharesScore() throws Exception {
		ScanActivity scan = open();
		scanned(scan);
		Intent send = shared(scan);
		File icon = new File(Environment.getExternalStorageDirectory(), "tihuan/data/icon.png");
		// The icon copied to tihuan/data on external storage must decode to the same pixels as the
		// img/icon.png asset.
		assertTrue(BitmapFactory.decodeFile(icon.getPath()).sameAs(BitmapFactory.decodeStream(scan.getAssets().open("img/icon.png"))));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("每个人都有选择优秀APP的权利—替换！", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我安装了5个app，得71分，没有获得称号。试试你有多少分？ http://www.scanapp.example", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(icon), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private ScanActivity open() {
		// setup() runs create, start and resume and makes the activity visible; the idle
		// afterwards lets startup work settle.
		controller = Robolectric.buildActivity(ScanActivity.class, new Intent()).setup();
		AppRun.idle(200);
		return controller.get();
	}

	/** Taps the scan button and waits for the server's reply and the screen's change after it. */
	private static void scanned(ScanActivity scan) {
		scanned(scan, () -> ((TextView) scan.findViewById(R.id.score)).length() > 0);
	}

	private static void scanned(ScanActivity scan, BooleanSupplier done) {
		scan.findViewById(R.id.btnScan).performClick();
		AppRun.waitFor(done);
		// A further 2000 ms passes after the condition holds, so screen updates that follow the
		// reply land before the assertions run.
		AppRun.idle(2000);
	}

	private void installWhileAway(String pkg, String label) {
		// Stopping before the install and restarting after it mirrors the user leaving and
		// returning, which is when the activity sees the new package.
		controller.pause().stop();
		AppRun.install(pkg, label);
		controller.restart().start().resume();
	}

	private static void changed(ScanActivity scan, String change) {
		// The score change is only read after the success toast has appeared.
		AppRun.waitFor(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(change, ((TextView) scan.findViewById(R.id.scorechange)).getText().toString());
		AppRun.idle(2000);
	}

	private static Intent shared(ScanActivity scan) {
		scan.findViewById(R.id.share).performClick();
		// Sharing goes through a chooser, and the actual send Intent is nested in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static Intent tap(ScanActivity scan, int id, Class<?> screen) {
		scan.findViewById(id).performClick();
		Intent started = shadowOf(scan).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	private static void back(ScanActivity scan) {
		// Both down and up are sent, because a key press is only complete with both events.
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static Network reply(String json) {
		// Every request, whatever its URL, gets these bytes as a successful response.
		return request -> new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
	}

	/** Taps scan with ZyccstApplication's request queue on the given network, then restores the queue. */
	private static void scanOn(ScanActivity scan, Network network) throws Exception {
		// requestQueue is static, so get and set below take null as the instance.
		Field field = ZyccstApplication.class.getDeclaredField("requestQueue");
		field.setAccessible(true);
		Object queue = field.get(null);
		RequestQueue fake = new RequestQueue(new NoCache(), network);
		// Volley only dispatches requests once the queue's dispatchers are started.
		fake.start();
		field.set(null, fake);
		try {
			// The toast is cleared so the wait below cannot end on a toast left from an earlier
			// scan.
			ShadowToast.reset();
			// The wait ends on either outcome: a toast for a failure, or text in the score view
			// for a success.
			scanned(scan, () -> ShadowToast.getTextOfLatestToast() != null || ((TextView) scan.findViewById(R.id.score)).length() > 0);
		} finally {
			fake.stop();
			field.set(null, queue);
		}
	}
}
