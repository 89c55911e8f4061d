package cn.tordenix.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the shown page in the browser.
 */
final class AdOpenClickListener implements View.OnClickListener {
	final TordenixAdActivity activity;

	AdOpenClickListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String url = activity.adView.webView.getUrl();
		if (url != null)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
