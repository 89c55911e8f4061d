package cn.tordenix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image creative (types 1 and 3) and tells AdLoadHandler: 1 loaded, 0 failed.
 */
final class AdLoadThread extends Thread {
	final AdController controller;

	AdLoadThread(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(controller.url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				AdController.sendDownloadMessage(controller, 0);
				return;
			}
			controller.icon = controller.scaleBitmap(bitmap);
			AdController.sendDownloadMessage(controller, 1);
		} catch (Exception e) {
			AdController.logger.e("image failed: " + controller.url);
			AdController.sendDownloadMessage(controller, 0);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
