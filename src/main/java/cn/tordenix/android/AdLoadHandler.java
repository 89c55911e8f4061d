package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Result of AdLoadThread: 1 puts the image into the ad's view (load state 2), 0 marks the ad
 * failed (load state 3); the ad's owner hears 2 or 3.
 */
final class AdLoadHandler extends Handler {
	final AdController controller;

	AdLoadHandler(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			((ImageView) controller.getView()).setImageBitmap(controller.icon);
			controller.loadState = 2;
			AdController.sendCallbackMessage(controller, 2);
			break;
		case 0:
			controller.loadState = 3;
			AdController.sendCallbackMessage(controller, 3);
			break;
		}
		super.handleMessage(msg);
	}
}
