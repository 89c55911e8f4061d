package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Messages of an app wall download: 1 started, 8 already there, 3 error text.
 */
final class DownloadHandler extends Handler {
	final AdDownloadController controller;

	DownloadHandler(AdDownloadController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			controller.showStartToast();
			break;
		case 8:
			controller.installPackage();
			break;
		case 3:
			Toast.makeText(controller.activity, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
			break;
		}
		super.handleMessage(msg);
	}
}
