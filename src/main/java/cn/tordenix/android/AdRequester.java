package cn.tordenix.android;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the ad request on a background thread and hands the answer to the listener on the main
 * looper.
 */
public class AdRequester {

	static AdLogger logger = new AdLogger(AdRequester.class.getSimpleName());

	// Address of the ad server: every request and report goes here.
	public static String baseUrl = "http://www.adnetwork.example/ad";

	private AdRequestListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public final void setListener(AdRequestListener listener) {
		this.listener = listener;
	}

	public final void send(final String url, final String params) {
		new Thread() {
			@Override
			public void run() {
				final String body = post(url, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null)
							return;
						if (body == null)
							listener.onRequestFailed();
						else
							listener.onRequestSuccess(body);
					}
				});
			}
		}.start();
	}

	private static String post(String url, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				data.write(buf, 0, n);
			in.close();
			return data.toString("UTF-8");
		} catch (Exception e) {
			logger.e("request failed: " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/** null for no answer, else the trimmed answer ("0" when the server has no ad). */
	public static String parseResponse(String response) {
		if (response == null || response.trim().length() == 0)
			return null;
		return response.trim();
	}
}
