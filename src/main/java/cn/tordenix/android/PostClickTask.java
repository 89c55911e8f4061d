package cn.tordenix.android;

import android.content.Context;

/**
 * Posts the click from the ad page after its PostTime, once, unless back was pressed first.
 */
final class PostClickTask implements Runnable {
	final Context context;
	final String code;
	final String ad;
	final String pi;
	final String seconds;

	PostClickTask(Context context, int type, String code, String ad, String pi, String seconds) {
		this.context = context;
		this.code = code;
		this.ad = ad;
		this.pi = pi;
		this.seconds = seconds;
	}

	@Override
	public final void run() {
		if (TordenixAdActivity.backPressed || TordenixAdActivity.clickPosted || !AdFlags.postEnabled)
			return;
		new AdHttpClient().sendClickReport(new AdConfig(context).getClickReportUrl(code, ad, seconds, pi));
		TordenixAdActivity.clickPosted = true;
	}
}
