package cn.tordenix.android;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Keeps the APK downloads, one per file name, each with its own notification id.
 */
public final class DownloadManager {

	private static DownloadManager instance;
	private ArrayList<ApkDownloader> downloads = new ArrayList<ApkDownloader>();
	private int nextNotificationId = 1;

	public static synchronized DownloadManager getInstance() {
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}

	public final synchronized ApkDownloader addDownload(Context context, Handler handler,
			String url, boolean notify, boolean hide, String name) {
		ApkDownloader downloader = null;
		if (url != null) {
			String[] parts = url.split("/");
			String fileName = parts.length > 0 ? parts[parts.length - 1] : url;
			for (ApkDownloader d : downloads) {
				if (d.isFileNamed(fileName))
					downloader = d;
			}
		}
		if (downloader == null) {
			downloader = new ApkDownloader();
			downloader.init(context, handler, url, nextNotificationId++, notify, hide, name);
			downloads.add(downloader);
		}
		if (hide)
			downloader.scheduleStart();
		downloader.start();
		return downloader;
	}

	public final synchronized void cancelTask(int notificationId) {
		for (int i = 0; i < downloads.size(); i++) {
			ApkDownloader d = downloads.get(i);
			if (d.getNotificationId() == notificationId) {
				d.stop();
				downloads.remove(i);
				return;
			}
		}
	}
}
