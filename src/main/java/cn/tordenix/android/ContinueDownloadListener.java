package cn.tordenix.android;

import android.content.DialogInterface;

final class ContinueDownloadListener implements DialogInterface.OnClickListener {
	final TordenixAdActivity activity;

	ContinueDownloadListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
