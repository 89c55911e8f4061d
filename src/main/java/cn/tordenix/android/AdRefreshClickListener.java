package cn.tordenix.android;

import android.view.View;

final class AdRefreshClickListener implements View.OnClickListener {
	final TordenixAdActivity activity;

	AdRefreshClickListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.adView.webView.reload();
	}
}
