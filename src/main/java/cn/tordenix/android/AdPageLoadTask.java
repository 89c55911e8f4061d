package cn.tordenix.android;

import android.os.SystemClock;

/**
 * Waits up to timeoutMillis for the web creative to finish loading: load state 2 and message 2
 * when it did, load state 3 and message 3 when it did not.
 */
final class AdPageLoadTask implements Runnable {
	final AdController controller;

	AdPageLoadTask(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		long end = SystemClock.uptimeMillis() + controller.timeoutMillis;
		while (!controller.pageLoaded && SystemClock.uptimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (controller.pageLoaded) {
			controller.loadState = 2;
			AdController.sendCallbackMessage(controller, 2);
		} else {
			controller.loadState = 3;
			AdController.sendCallbackMessage(controller, 3);
		}
	}
}
