/*
 * Checks the update flow. A version description is written to a temp file whose path is published
 * in the stubs.upgrade property before ScanActivity starts. The new-version dialog's positive
 * button starts UpdateVersionService, which is then run on a parcelled copy of its Intent until
 * the installer opens and a notification is posted. serve() and restore() set and clear the
 * property and file around each test. Another test runs the service against a one-shot local
 * socket, and a third checks that declining a forced update finishes the scan screen.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private File upgrade;
	private ScanActivity scan;

	@Before
	public void serve() throws Exception {
		AppRun.server();
		upgrade = File.createTempFile("upgrade", ".js");
		System.setProperty("stubs.upgrade", upgrade.getPath());
	}

	@After
	public void restore() {
		System.clearProperty("stubs.upgrade");
		upgrade.delete();
	}

	@Test
	public void updateDownloadsNewVersionAndOpensInstaller() throws Exception {
		// Passing false offers an update that is not forced, so no forced suffix appears in the
		// message.
		AlertDialog dialog = offered(false);
		assertEquals("修复已知问题。立刻更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		assertEquals("开始下载新版本", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateVersionService.class.getName(), start.getComponent().getClassName());
		// The service gets a parcelled copy of the Intent, so the Version extra must survive being
		// written and read back. startCommand(0, 1) delivers it with start id 1.
		Robolectric.buildService(UpdateVersionService.class, parcelled(start)).create().startCommand(0, 1);
		AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		File apk = AppRun.assertInstaller(shadowOf(app).getNextStartedActivity(), "Repalce.apk");
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("stand-in package: Replace.apk"));
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification, the finished download, is expected; no further notifications
		// may remain.
		assertEquals(1, notes.size());
		assertEquals("替换2.0", notes.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("下载成功，点击安装", notes.get(0).extras.getString(Notification.EXTRA_TEXT));
		// Accepting an unforced update leaves the scan screen open, unlike declining a forced one.
		assertFalse(scan.isFinishing());
	}

	@Test
	public void updateWithoutLengthStillOpensInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 picks a free port, with a backlog of 1, bound to loopback; try-with-resources
		// closes the socket.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The reply is a bare status line with no Content-Length, which is the case this test
			// is about.
			DownServiceTest.serveOnce(server, "HTTP/1.0 200 OK");
			VersionInfoSC.Version version = new VersionInfoSC.Version();
			version.setVerName("2.0");
			version.setAppUrl("http://127.0.0.1:" + server.getLocalPort() + "/upgradeConfig/Replace.apk");
			// Here the Version goes in directly, with no parcel round trip, since only the
			// download path is under test.
			UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class, new Intent().putExtra("version", version)).create().startCommand(0, 1).get();
			// Stopping itself marks the end of the service's work, after which the installer
			// Intent and notification can be read.
			AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf());
			AppRun.assertInstaller(shadowOf(app).getNextStartedActivity(), "Repalce.apk");
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
			assertEquals("下载成功，点击安装", done.extras.getString(Notification.EXTRA_TEXT));
		}
	}

	@Test
	public void laterOnForcedUpdateClosesScreen() throws Exception {
		AlertDialog dialog = offered(true);
		assertEquals("修复已知问题。立刻更新？(强制更新)", shadowOf(dialog).getMessage().toString());
		// On a forced update the negative button closes the scan screen instead of just dismissing
		// the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(100);
		assertTrue(scan.isFinishing());
	}

	/** Serves upgrade.js offering version 2, opens the scan screen and waits for its dialog. */
	private AlertDialog offered(boolean constraint) throws Exception {
		// The boolean is concatenated as the JSON literal true or false.
		Files.write(upgrade.toPath(), ("{\"version_upgrade\":[{\"verCode\":2,\"verName\":\"2.0\",\"appUrl\":\"http://www.scanapp.example/upgradeConfig/Replace.apk\","
				+ "\"remark\":\"修复已知问题。\",\"constraint\":" + constraint + "}]}").getBytes(StandardCharsets.UTF_8));
		scan = AppRun.start(ScanActivity.class, new Intent());
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** The Intent as the service gets it: written to a Parcel and read back, as between processes. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read position is rewound to 0, since reading starts from the current position, which
		// writing left at the end.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Extras are unparcelled lazily, and reading the Version Parcelable needs a class loader
		// that can find it.
		copy.setExtrasClassLoader(VersionInfoSC.Version.class.getClassLoader());
		return copy;
	}
}
