package cn.tordenix.android;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends reports: one GET on a background thread, the answer ignored.
 */
public class AdHttpClient {

	static AdLogger logger = new AdLogger(AdHttpClient.class.getSimpleName());

	public final void get(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.getResponseCode();
				} catch (Exception e) {
					logger.e("report failed: " + url);
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}
		}.start();
	}

	public final void sendLoadReport(String url) {
		get(url);
	}

	public final void sendClickReport(String url) {
		get(url);
	}

	public final void sendTimeoutReport(String url) {
		get(url);
	}
}
