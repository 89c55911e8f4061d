package cn.tordenix.android;

import android.view.View;

final class AdBackClickListener implements View.OnClickListener {
	final TordenixAdActivity activity;

	AdBackClickListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.adView.webView.goBack();
	}
}
