package cn.tordenix.android;

import android.webkit.DownloadListener;

/**
 * A download link in the ad page starts the APK's download.
 */
final class AdViewClickListener implements DownloadListener {
	final TordenixAdActivity activity;

	AdViewClickListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		AdDownloadController control = new AdDownloadController(activity);
		control.setItem(0, url, name);
		control.download(name);
	}
}
