package cn.tordenix.android;

import android.view.View;

final class AdCloseClickListener implements View.OnClickListener {
	final TordenixAdActivity activity;

	AdCloseClickListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
