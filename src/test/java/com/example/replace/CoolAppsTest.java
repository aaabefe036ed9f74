/*
 * Robolectric tests of the today's-pick screen and the pick list, checked against the stub
 * server's catalogue file. picks rebuilds the expected data from that file, joins each pick to its
 * app and orders the picks newest first, so assertions follow the catalogue rather than fixed
 * strings. The tests open screens, click the logo, more and install controls, pull the list, and
 * pause and resume. They then check texts, started intents, install icons, download percents and
 * live Timer threads. A download in progress is set up by writing a percent under an app's name in
 * preferences SP before the screen starts.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Jobs 9 and 10: today's cool app (CoolActivity) and the cool app list (CoolListActivity). */
@RunWith(RobolectricTestRunner.class)
public class CoolAppsTest {

	/**
	 * The catalogue's time format; its fixed-width fields let picks compare times as strings.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Before
	public void setUp() {
		// The labels installed here decide which picks show as installed.
		AppRun.server();
		AppRun.install("a.browser", "晨光浏览器");
		AppRun.install("a.reader", "Light Reader");
		AppRun.install("a.radio", "回声FM");
		AppRun.install("a.notes", "记事本");
	}

	@Test
	public void todaysCoolAppShowsOpensAndInstalls() throws Exception {
		// Index 0 is the newest pick that is already due.
		JSONObject pick = picks().get(0);
		CoolActivity cool = openCool();
		// The expected text includes the five spaces on each side of the remark, as the layout
		// shows it.
		assertEquals("[image]\n今日酷应用\n更多\n[image]\n" + pick.getString("name") + "\n" + pick.getString("size") + "M\n     "
				+ pick.getString("remark") + "     \n安装\n", AppRun.texts(cool));
		cool.findViewById(R.id.applogo).performClick();
		Intent detail = shadowOf(cool).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The logo opens the detail screen with the pick's app id and name.
		assertEquals(pick.getIntValue("app"), detail.getIntExtra("AppId", 0));
		assertEquals(pick.getString("name"), detail.getStringExtra("title"));
		cool.findViewById(R.id.more).performClick();
		assertEquals(CoolListActivity.class.getName(), shadowOf(cool).getNextStartedActivity().getComponent().getClassName());
		// Install downloads the package named after the app id and opens the installer.
		cool.findViewById(R.id.install).performClick();
		assertInstaller(cool, pick.getIntValue("app"));
	}

	@Test
	public void todaysCoolAppInstalledShowsInstalled() throws Exception {
		// An installed label that matches the pick's name is enough for the button to read 已安装.
		AppRun.install("a.pick", picks().get(0).getString("name"));
		assertEquals("已安装", ((Button) openCool().findViewById(R.id.install)).getText().toString());
	}

	@Test
	public void pausedCoolAppStopsPollingTheRunningDownloadUntilResumed() throws Exception {
		String name = picks().get(0).getString("name");
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0);
		// A stored 40 under the pick's name makes the button show 40% once it is polled.
		sp.edit().putInt(name, 40).commit();
		ActivityController<CoolActivity> controller = Robolectric.buildActivity(CoolActivity.class, new Intent()).setup();
		Button install = controller.get().findViewById(R.id.install);
		AppRun.waitFor(() -> "40%".equals(install.getText().toString()));
		controller.pause();
		// The value changes while the screen is paused. The 1.2 s real sleep plus looper time
		// would let a running poll pick it up, so a button still showing 40% proves polling
		// stopped.
		sp.edit().putInt(name, 60).commit();
		Thread.sleep(1200);
		AppRun.idle(100);
		assertEquals("40%", install.getText().toString());
		controller.resume();
		// After resume, polling starts again and reads 60.
		AppRun.waitFor(() -> "60%".equals(install.getText().toString()));
	}

	@Test
	public void coolListShowsPicksOpensDetailAndInstalls() throws Exception {
		List<JSONObject> picks = picks();
		CoolListActivity screen = AppRun.start(CoolListActivity.class, new Intent());
		ListView rows = rows(screen);
		// Two more items than picks: the list's header and its footer.
		assertEquals(picks.size() + 2, rows.getAdapter().getCount());
		JSONObject pick = picks.get(0);
		View first = row(rows, 0);
		// Row text: the day of month, the short English month with a dot, the icon, the name, the
		// remark with leading and trailing spaces, the size in M, and the install icon.
		assertEquals(LocalDateTime.parse(pick.getString("time"), TIME).getDayOfMonth() + "\n" + month(pick) + "\n[image]\n"
				+ pick.getString("name") + "\n    " + pick.getString("remark") + "     \n" + pick.getString("size") + "M\n[image]\n",
				AppRun.texts(first));
		// Position 1, because the header takes position 0.
		rows.performItemClick(first, 1, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(pick.getIntValue("app"), detail.getIntExtra("AppId", 0));
		// Unlike the today's-pick screen, the list sends the title with a trailing comma and an
		// empty DName.
		assertEquals(pick.getString("name") + ",", detail.getStringExtra("title"));
		assertEquals("", detail.getStringExtra("DName"));
		first.findViewById(R.id.install).performClick();
		assertInstaller(screen, pick.getIntValue("app"));
	}

	@Test
	public void coolListRowShowsTheButtonAfterTheDownloadAndItsTimerStops() throws Exception {
		JSONObject pick = picks().get(0);
		CoolListActivity screen = AppRun.start(CoolListActivity.class, new Intent());
		ListView rows = rows(screen);
		// The Timer thread count before any download, which is the baseline the count must return
		// to.
		long timers = timers();
		// onScreen finds the row view actually shown, which the list updates; a freshly built row
		// would not reflect that.
		onScreen(rows, pick.getString("name")).findViewById(R.id.install).performClick();
		assertInstaller(screen, pick.getIntValue("app"));
		AppRun.idle(100);
		assertEquals(View.VISIBLE, onScreen(rows, pick.getString("name")).findViewById(R.id.install).getVisibility());
		// The row's timer must end once the download is done.
		AppRun.waitFor(() -> timers() <= timers);
	}

	@Test
	public void failedCoolListDownloadCanBeStartedAgain() throws Exception {
		JSONObject pick = picks().get(0);
		File apk = new File(Environment.getExternalStorageDirectory(), "tihuan/" + pick.getIntValue("app") + ".apk");
		apk.mkdirs(); // the package cannot be written
		CoolListActivity screen = AppRun.start(CoolListActivity.class, new Intent());
		View first = row(rows(screen), 0);
		first.findViewById(R.id.install).performClick();
		AppRun.waitFor(() -> "文件下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Removing the empty directory lets the retry write the file.
		apk.delete();
		// The same view is clicked again, so the row must accept a new start after a failure.
		first.findViewById(R.id.install).performClick();
		assertInstaller(screen, pick.getIntValue("app"));
	}

	@Test
	public void pausedCoolListStopsItsRefreshTimerUntilResumed() throws Exception {
		// A download in progress is stored before the screen opens; the list must be loaded before
		// the timer count is taken.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putInt("素描相机", 40).commit();
		ActivityController<CoolListActivity> controller = Robolectric.buildActivity(CoolListActivity.class, new Intent()).setup();
		rows(controller.get());
		// The baseline is taken before the resume starts the refresh timer.
		long timers = timers();
		controller.pause().resume(); // a resume with a download under way refreshes the list every 500 ms
		AppRun.waitFor(() -> timers() > timers);
		controller.pause();
		// Pausing must end the timer thread, which drops the count back to the baseline.
		AppRun.waitFor(() -> timers() <= timers);
		controller.resume();
		AppRun.waitFor(() -> timers() > timers);
	}

	@Test
	public void coolListDatesAreEachPicksDayAndMonth() throws Exception {
		List<JSONObject> picks = picks();
		ListView rows = rows(AppRun.start(CoolListActivity.class, new Intent()));
		for (int i = 0; i < picks.size(); i++) {
			JSONObject pick = picks.get(i);
			// Each pick's row must start with its day, month, icon marker and name, in list order.
			assertTrue(pick.toString(), AppRun.texts(row(rows, i)).startsWith(LocalDateTime.parse(pick.getString("time"), TIME)
					.getDayOfMonth() + "\n" + month(pick) + "\n[image]\n" + pick.getString("name") + "\n"));
		}
	}

	@Test
	public void coolListInstallStatesAndDownloadProgress() throws Exception {
		List<JSONObject> picks = picks();
		StringBuilder expected = new StringBuilder();
		for (JSONObject pick : picks) {
			String name = pick.getString("name");
			// The name with a stored 40 shows its percent, the three installed labels show
			// installed, and every other pick shows install; contains checks each name against one
			// comma-joined string.
			expected.append(name).append(' ').append(name.equals("素描相机") ? "40%"
					: "晨光浏览器,Light Reader,回声FM".contains(name) ? "installed" : "install").append('\n');
		}
		// Written before the screen starts, so the first bind already shows the percent.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putInt("素描相机", 40).commit();
		assertEquals(expected.toString(), states(rows(AppRun.start(CoolListActivity.class, new Intent())), picks.size()));
	}

	@Test
	public void pullingTheCoolListReloadsIt() throws Exception {
		JSONObject pick = picks().get(0);
		ListView rows = rows(AppRun.start(CoolListActivity.class, new Intent()));
		// Installed after the list has loaded, so only a reload can mark it.
		AppRun.install("a.pick", pick.getString("name"));
		long t = SystemClock.uptimeMillis();
		// One down event and eight 50 px moves give 400 px of drag, followed by an up at the last
		// position.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 500; y += 50) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		// Right after release the header shows the refreshing text; its removal marks the end of
		// the reload.
		assertTrue(AppRun.texts(rows).contains("正在刷新..."));
		AppRun.waitFor(() -> !AppRun.texts(rows).contains("正在刷新..."));
		// After the reload, the first row is marked installed.
		assertEquals(pick.getString("name") + " installed\n", states(rows, 1));
	}

	private static CoolActivity openCool() {
		// appcount 2 is passed to the screen; the wait ends when the app name has been filled in.
		CoolActivity cool = AppRun.start(CoolActivity.class, new Intent().putExtra("appcount", 2));
		TextView name = cool.findViewById(R.id.appname);
		AppRun.waitFor(() -> name.length() > 0);
		return cool;
	}

	private static ListView rows(CoolListActivity screen) {
		ListView rows = screen.findViewById(R.id.cool_list);
		// More than two items means picks beyond the header and footer have arrived.
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		return rows;
	}

	/** The row of the list's item i (after the list's header). */
	private static View row(ListView rows, int i) {
		// i + 1 skips the header, and each call builds a fresh view.
		return rows.getAdapter().getView(i + 1, null, rows);
	}

	/** Each row's name and what its install control shows: installed, install, or the download's percent. */
	private static String states(ListView rows, int count) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count; i++) {
			View row = row(rows, i);
			ImageButton install = row.findViewById(R.id.install);
			out.append(((TextView) row.findViewById(R.id.title)).getText()).append(' ');
			// A hidden install button means a download is in progress, so the percent text is read
			// instead.
			if (install.getVisibility() != View.VISIBLE) {
				out.append(((TextView) row.findViewById(R.id.percent)).getText());
			} else {
				int shown = shadowOf(install.getDrawable()).getCreatedFromResId();
				// ? flags an icon that is neither of the two.
				out.append(shown == R.drawable.install_done ? "installed" : shown == R.drawable.install ? "install" : "?");
			}
			out.append('\n');
		}
		return out.toString();
	}

	/** The app's row as the list shows it on screen. */
	private static View onScreen(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(R.id.title);
			// Rows without a title view, such as the header, are skipped.
			if (title != null && name.contentEquals(title.getText())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** The timer threads alive now. */
	private static long timers() {
		// java.util.Timer names its threads Timer-0, Timer-1 and so on, so this counts the live
		// timers in the whole JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private static void assertInstaller(Activity screen, int appId) {
		AppRun.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The package is named after the app id, so app 7 gives 7.apk.
		AppRun.assertInstaller(shadowOf(screen).getNextStartedActivity(), appId + ".apk");
		AppRun.waitFor(() -> "文件下载完成！".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String month(JSONObject pick) {
		// Month 3, for example, gives Mar. in English whatever the device locale is.
		return LocalDateTime.parse(pick.getString("time"), TIME).getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + ".";
	}

	/** The catalogue's cool picks up to now, newest first, each with its app's fields. */
	private static List<JSONObject> picks() throws Exception {
		JSONObject catalogue = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")), StandardCharsets.UTF_8));
		List<JSONObject> picks = new ArrayList<JSONObject>();
		for (JSONObject pick : catalogue.getJSONArray("coolPicks").toJavaList(JSONObject.class)) {
			// Only picks due by now count; the fixed-width format makes string order the same as
			// time order.
			if (pick.getString("time").compareTo(LocalDateTime.now().format(TIME)) <= 0) {
				for (JSONObject app : catalogue.getJSONArray("apps").toJavaList(JSONObject.class)) {
					if (app.getIntValue("id") == pick.getIntValue("app")) {
						// On any key the two objects share, the pick's value overwrites the app's.
						app.putAll(pick);
						// A pick with no matching app id is dropped.
						picks.add(app);
					}
				}
			}
		}
		// Newest first, ordered by the time string.
		picks.sort(Comparator.comparing((JSONObject p) -> p.getString("time")).reversed());
		return picks;
	}
}
