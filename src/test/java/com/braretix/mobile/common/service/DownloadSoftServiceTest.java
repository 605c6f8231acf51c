/*
 * Runs DownloadSoftService on the "downloadtest" intent and checks what it leaves behind: the
 * saved package and the installer intent, a toast when storage is missing or unwritable, and
 * notification 101 with its title and progress text. Downloads run on another thread and post to
 * the main looper. The helpers wait for that post and then run it. Storage is mounted only where a
 * test sets it, so the default state means no card.
 */
package com.braretix.mobile.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.common.R;
import com.braretix.mobile.common.constant.AppConstant;
import com.braretix.mobile.common.util.AppUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadSoftServiceTest {
	private Application app = RuntimeEnvironment.getApplication();
	private NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
	}

	/** Runs the service on the update's "downloadtest" intent and waits for the download's end, if one starts. */
	private void download(String url) throws Exception {
		start(url);
		// Waits up to 200 × 50 ms = 10 s for the download thread to queue work on the main looper.
		// With no card no download starts, so the loop ends at once.
		for (int i = 0; i < 200 && AppUtil.isExistSDCard() && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		// Runs what the download posted: notification changes, the installer start or a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start(String url) {
		Intent intent = new Intent("downloadtest").setPackage(app.getPackageName()).putExtra("web_url", url)
				.putExtra("apk_name", "koudaifangchan.apk").putExtra("app_name", "口袋房产").putExtra("ic_launcher_id", 0);
		// create and startCommand(0, 1) call onStartCommand with the intent, as the system would.
		Robolectric.buildService(DownloadSoftService.class, intent).create().startCommand(0, 1);
	}

	private String notified() {
		// The notification's RemoteViews are inflated so their texts can be read as the user would
		// see them.
		View shown = shadowOf(notifications).getNotification(101).contentView.apply(app, null);
		return ((TextView) shown.findViewById(R.id.notify_title)).getText() + " " + ((TextView) shown.findViewById(R.id.notify_progress_info)).getText();
	}

	@Test
	public void savesTheWholeFileThenStartsTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		download("https://api.house.example/download/koudaifangchan.apk");
		File saved = new File(AppConstant.EX_STORAGE_PATH(), "koudaifangchan.apk");
		byte[] bytes = Files.readAllBytes(saved.toPath());
		// The stub serves 65536 bytes starting with the file's name, so the whole file was
		// written.
		assertEquals(65536, bytes.length);
		assertEquals("koudaifangchan.apk", new String(bytes, 0, 18, "UTF-8"));
		// The installer is opened on the saved file as an Android package.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A finished download removes its progress notification.
		assertNull(shadowOf(notifications).getNotification(101));
	}

	@Test
	public void failedDownloadOrNoCardIsTold() throws Exception {
		// Storage is not mounted, so the service only shows a toast and starts nothing.
		download("http://api.house.example/download/koudaifangchan.apk");
		assertEquals("检测到手机没有安装SD卡,无法执行更新", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		download("http://unknown.example/download/koudaifangchan.apk");
		// An unknown host fails the download; the notification shows the failure and hides its
		// progress bar, and no installer starts.
		View shown = shadowOf(notifications).getNotification(101).contentView.apply(app, null);
		assertEquals("口袋房产 下载失败，请检查您的网络!", notified());
		assertEquals(View.GONE, shown.findViewById(R.id.notify_progress).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());

		// a file the server no longer has is no package to install
		notifications.cancelAll();
		// A file missing on the server ends the same way as a network failure.
		download("http://api.house.example/download/gone.apk");
		assertEquals("口袋房产 下载失败，请检查您的网络!", notified());
		assertNull(shadowOf(app).getNextStartedActivity());

		// a storage folder that can't take the file stops before the download
		notifications.cancelAll();
		File folder = new File(AppConstant.EX_STORAGE_PATH());
		for (File f : folder.listFiles()) {
			f.delete();
		}
		// With the storage folder gone the service fails before any download, so start is used
		// without waiting.
		folder.delete();
		start("http://api.house.example/download/koudaifangchan.apk");
		assertEquals("无法在SD卡上保存文件,无法执行更新", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notifications).getNotification(101));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void restartedWithoutItsIntentStartsNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A restart after the process died brings a null intent; the service must not start a
		// download or show a notification.
		Robolectric.buildService(DownloadSoftService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
		assertNull(shadowOf(notifications).getNotification(101));
	}

	@Test
	public void downloadOfUnknownLengthShowsTheBytesSoFar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CountDownLatch end = new CountDownLatch(1);
		// A local server on a free port, so a response with no stated length can be served slowly.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		slow.createContext("/", ex -> {
			// A length of 0 makes HttpServer send the body chunked, so the client gets no
			// Content-Length and cannot show a percentage.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(new byte[20000]);
				os.flush();
				// 20000 bytes and then a pause of 1.2 s, so the progress notification shows the
				// bytes so far ("20k") before the download ends.
				Thread.sleep(1200);
				os.write(0);
				os.flush();
				// Keeps the response open until the test counts down, so the download cannot
				// finish before the check.
				end.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		slow.start();
		try {
			start("http://localhost:" + slow.getAddress().getPort() + "/koudaifangchan.apk");
			// Waits up to 100 × 50 ms for the first progress notification.
			for (int i = 0; i < 100 && shadowOf(notifications).getNotification(101) == null; i++) {
				Thread.sleep(50);
			}
			assertEquals("正在下载 口袋房产 20k", notified());
		} finally {
			end.countDown();
			// After the server lets go, waits for the download's end to be posted to the main
			// looper and runs it, so no thread is left writing when the server stops.
			for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idle();
			slow.stop(0);
		}
	}
}
