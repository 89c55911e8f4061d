package cn.tordenix.android;

import android.view.View;

final class AdForwardClickListener implements View.OnClickListener {
	final TordenixAdActivity activity;

	AdForwardClickListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.adView.webView.goForward();
	}
}
