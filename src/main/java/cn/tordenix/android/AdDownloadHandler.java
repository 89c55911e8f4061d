package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Messages of an ad's APK download: 1 started, 5 finished, 8 already there, 3 error text.
 */
final class AdDownloadHandler extends Handler {
	final AdController controller;

	AdDownloadHandler(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			AdController.onDownloadStart(controller);
			break;
		case 5:
			AdController.reportDownloadFinished(controller);
			break;
		case 8:
			controller.installApk();
			break;
		case 3:
			Toast.makeText(controller.activity, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
			break;
		}
		super.handleMessage(msg);
	}
}
