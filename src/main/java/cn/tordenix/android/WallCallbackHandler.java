package cn.tordenix.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Message 1: the app wall has no page to go back to, so it closes.
 */
final class WallCallbackHandler extends Handler {
	final Activity activity;

	WallCallbackHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1)
			activity.finish();
		super.handleMessage(msg);
	}
}
