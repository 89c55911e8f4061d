/*
 * Tests ApkDownloader through DownloadManager against the stub server's app.apk, which is saved
 * under DownloadAdTordenix on external storage. Messages the downloader sends to handler are
 * recorded in heard as what plus any data text, so each test can compare the exact sequence.
 * download() adds a task and settles until its state leaves 1 and 2 or 50 rounds pass. The last
 * test drives the progress notification and the activity its tap opens.
 */
package cn.tordenix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.nordelor.jdssjj.mm.CoolMMJuJi;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import talravo.smsPack.Launcher;

/** APK downloads, and the download notification's tap. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	CoolMMJuJi game;
	final List<String> heard = new ArrayList<>();
	/**
	 * The handler is bound to the main looper, so messages land in heard when queued work is run.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String data = msg.getData().getString("data");
			heard.add(msg.what + (data == null ? "" : " " + data));
		}
	};
	String url;
	File file;

	@Before
	public void start() throws Exception {
		game = Launcher.start(new File("stubs/adserver/lists"));
		url = "http://" + Launcher.server.host() + "/files/app.apk";
		file = new File(Environment.getExternalStorageDirectory(), "DownloadAdTordenix/app.apk");
	}

	@After
	public void stop() {
		Launcher.server.stop();
	}

	ApkDownloader download(String url, boolean hide) throws Exception {
		// The last argument is the app name, which appears in the notification ticker.
		ApkDownloader d = DownloadManager.getInstance().addDownload(game, handler, url, true, hide, "Demo");
		// Here states 1 and 2 mean still running; the loop stops at any other state or after 50
		// rounds.
		for (int i = 0; i < 50 && (d.getState() == 1 || d.getState() == 2); i++)
			Launcher.settle();
		return d;
	}

	byte[] served() throws Exception {
		// These are the bytes the stub server serves, for comparison with the saved file.
		return Files.readAllBytes(new File(Launcher.FILES, "app.apk").toPath());
	}

	@Test
	public void downloadsAndInstallsThenFindsTheValidApkThere() throws Exception {
		ApkDownloader d = download(url, false);
		assertEquals(List.of("1", "5"), heard);
		assertArrayEquals(served(), Files.readAllBytes(file.toPath()));
		Intent install = Launcher.started.get(Launcher.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());

		// A second request for a finished download returns the same downloader, which finds the
		// valid apk and sends 8 instead of downloading again.
		assertSame(d, download(url, false));
		assertEquals(List.of("1", "5", "8"), heard);
	}

	@Test
	public void resumesAnInterruptedFileWithRange() throws Exception {
		// A 100-byte file of zeros is left at the target. The download keeps it and fetches only
		// the rest, so the first 100 bytes stay zero and the remainder matches the served file
		// from offset 100.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[100]);
		download(url, false);
		byte[] got = Files.readAllBytes(file.toPath());
		byte[] want = served();
		assertEquals(want.length, got.length);
		assertArrayEquals(new byte[100], Arrays.copyOf(got, 100));
		assertArrayEquals(Arrays.copyOfRange(want, 100, want.length), Arrays.copyOfRange(got, 100, got.length));
	}

	@Test
	public void badAddressesAndNoRoomGiveErrors() throws Exception {
		// A null URL, a URL not ending in apk and no free space each send message 3 with its own
		// text, in that order.
		download(null, false);
		download("http://" + Launcher.server.host() + "/files/page.html", false);
		// After the StatFs shadow is reset, the storage reports no room.
		ShadowStatFs.reset();
		download(url, false);
		assertEquals(List.of("3 下载地址为空", "3 下载地址不以apk结尾", "3 本地内存空间不足"), heard);
	}

	@Test
	public void stopAndCancelEndTheDownload() throws Exception {
		ApkDownloader d = download(url, false);
		// stop() ends with message 4, and cancelTask drops the task so the next add builds a new
		// downloader.
		d.stop();
		Launcher.settle();
		assertEquals("4", heard.get(heard.size() - 1));
		DownloadManager.getInstance().cancelTask(d.getNotificationId());
		assertNotSame(d, download(url, false));
	}

	@Test
	public void progressNotificationOpensTheDownloadsDialog() throws Exception {
		ApkDownloader d = new ApkDownloader();
		// Notification id 7, not hidden; showProgress posts the notification with the app name in
		// its ticker.
		d.init(game, handler, url, 7, true, false, "Demo");
		d.showProgress(40);
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("Demo正在下载", n.tickerText.toString());
		// The tap intent carries the notification id as the string extra NOTID.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("7", tap.getStringExtra("NOTID"));

		Activity dialogScreen = Robolectric.buildActivity(TordenixAdActivity.class, tap).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出下载?", shadowOf(dialog).getMessage().toString());
		// Choosing to keep downloading closes both the dialog and the activity.
		Launcher.press("继续下载");
		assertFalse(dialog.isShowing());
		assertTrue(dialogScreen.isFinishing());

		ApkDownloader running = DownloadManager.getInstance().addDownload(game, handler, url, true, false, "Demo");
		// The other button cancels the running task, which moves it to state 4 and removes its
		// notification.
		Robolectric.buildActivity(TordenixAdActivity.class, new Intent().putExtra("NOTID", "" + running.getNotificationId())).setup();
		Launcher.press("取消下载");
		assertEquals(4, running.getState());
		assertNull(shadowOf(nm).getNotification(running.getNotificationId()));

		// Progress 100 removes the notification.
		d.showProgress(100);
		assertNull(shadowOf(nm).getNotification(7));
		ApkDownloader hidden = new ApkDownloader();
		hidden.init(game, handler, url, 8, true, true, "Demo");
		// A hidden download posts no notification until 5 s after scheduleStart. After that its
		// tap uses HideNOTID, and the activity finishes at once.
		hidden.scheduleStart();
		hidden.showProgress(40);
		assertNull(shadowOf(nm).getNotification(8));
		Launcher.pass(5);
		hidden.showProgress(40);
		Intent hiddenTap = shadowOf(shadowOf(nm).getNotification(8).contentIntent).getSavedIntent();
		assertEquals("8", hiddenTap.getStringExtra("HideNOTID"));
		assertTrue(Robolectric.buildActivity(TordenixAdActivity.class, hiddenTap).setup().get().isFinishing());
	}
}
