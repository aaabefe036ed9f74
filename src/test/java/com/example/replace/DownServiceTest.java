/*
 * Runs DownService with the appname, url and tagImg extras and watches what it leaves behind:
 * notification 1001, the installer activity, toasts, and whether the service stops itself. One URL
 * succeeds. Other cases use a local socket that never answers, a second server URL, a raw HTTP/1.0
 * reply with no length, and a 404. serveOnce plays a minimal HTTP server on a plain ServerSocket.
 * For a kept-alive reply it also reports whether the client closed the connection, so the 404 test
 * can check that a failed download releases its connection.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

/** Job 18: the app download service (DownService), started with appname, url and tagImg. */
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

	/**
	 * Refreshed before each test; the installer activity and the notification manager are read
	 * through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		AppRun.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void downServiceDownloadsAndOpensTheInstaller() {
		DownService service = start("http://server.example:3213/apk/12.apk");
		AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The installer opens on Repalce.apk whatever the URL's file name is, so every download
		// lands in that one file.
		AppRun.assertInstaller(shadowOf(app).getNextStartedActivity(), "Repalce.apk");
		Notification done = notification();
		assertEquals("青橙视频", done.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("下载成功，点击安装", done.extras.getString(Notification.EXTRA_TEXT));
		// Once the download has finished, the service must stop itself.
		AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void failedDownloadShowsProgressThenToastsAndDropsIt() throws Exception {
		// Backlog 1 on loopback, and accept is never called, so the download hangs while
		// connecting or reading. That leaves the progress notification in place to inspect. The
		// socket is closed at the end of the block, and after that the download is expected to
		// fail.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			start("http://127.0.0.1:" + silent.getLocalPort() + "/apk/12.apk");
			Notification progress = notification();
			assertEquals("开始下载", progress.tickerText);
			// The notification's RemoteViews are inflated into a real view so that their texts and
			// progress bar can be read.
			View view = progress.contentView.apply(app, new FrameLayout(app));
			assertEquals("[image]\n青橙视频\n0%\n", AppRun.texts(view));
			// A determinate bar at 0% while no data has arrived yet.
			assertFalse(((ProgressBar) view.findViewById(R.id.update_version_progress)).isIndeterminate());
		}
		assertFailed();
		// A second URL on the server must fail the same way.
		start("http://server.example:3213/apk/99.apk");
		assertFailed();
	}

	@Test
	public void downloadWithoutLengthStillOpensTheInstaller() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// An HTTP/1.0 reply with no Content-Length ends its body only by closing the
			// connection. The download must still complete and open the installer.
			serveOnce(server, "HTTP/1.0 200 OK");
			DownService service = start("http://127.0.0.1:" + server.getLocalPort() + "/apk/12.apk");
			AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf());
			AppRun.assertInstaller(shadowOf(app).getNextStartedActivity(), "Repalce.apk");
			assertEquals("下载成功，点击安装", notification().extras.getString(Notification.EXTRA_TEXT));
		}
	}

	@Test
	public void failedDownloadClosesItsConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// A 404 that is kept alive and announces a 16 KiB body. The connection stays open
			// unless the service closes it.
			CompletableFuture<Boolean> closed = serveOnce(server, "HTTP/1.1 404 Not Found\r\nContent-Length: 16384");
			DownService service = start("http://127.0.0.1:" + server.getLocalPort() + "/apk/12.apk");
			// Once the service has stopped itself after the failure, the future tells whether it
			// also closed the socket within 3 s.
			AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf());
			assertTrue(closed.get());
		}
	}

	/**
	 * Answers one request with the status line and headers given and a 16 KiB body, then (for a
	 * kept-alive HTTP/1.1 answer) tells whether the client closed the connection within 3 s.
	 */
	static CompletableFuture<Boolean> serveOnce(ServerSocket server, String head) {
		return CompletableFuture.supplyAsync(() -> {
			// Serves exactly one connection. The socket is closed when the answer and the close
			// check are done.
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				// Skips the request line and headers up to the blank line that ends them. The
				// request itself is never inspected.
				while (!in.readLine().isEmpty()) {
				}
				OutputStream out = socket.getOutputStream();
				out.write((head + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				// A body of 16384 zero bytes, sent whatever the status line says.
				out.write(new byte[16 * 1024]);
				out.flush();
				socket.setSoTimeout(3000);
				// HTTP/1.0 counts as closed without reading further. Otherwise, read returning -1
				// means the client closed its end before the 3 s timeout.
				return head.startsWith("HTTP/1.0") || in.read() == -1;
			} catch (SocketTimeoutException e) {
				// No close within 3 s counts as a connection left open.
				return false;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private void assertFailed() {
		// Waits for any toast, then checks that it is the failure text.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("文件下载失败，请重新下载", ShadowToast.getTextOfLatestToast());
		// A failure removes notification 1001 and opens no installer.
		assertNull(notification());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Clearing toasts keeps this toast from satisfying the wait in the next call.
		ShadowToast.reset();
	}

	private static DownService start(String url) {
		Intent intent = new Intent().putExtra("appname", "青橙视频").putExtra("url", url)
				.putExtra("tagImg", "http://server.example:3213/img/12.png");
		// Creates the service and delivers one start command with flags 0 and startId 1. The
		// service object is returned so the test can ask whether it stopped itself.
		return Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1).get();
	}

	private Notification notification() {
		// DownService posts under id 1001; null means that no notification with this id is
		// showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
	}
}
