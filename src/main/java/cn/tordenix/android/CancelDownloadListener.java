package cn.tordenix.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stops the download behind the notification and removes the notification.
 */
final class CancelDownloadListener implements DialogInterface.OnClickListener {
	final TordenixAdActivity activity;

	CancelDownloadListener(TordenixAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.downloadManager.cancelTask(activity.notificationId);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(activity.notificationId);
		dialog.dismiss();
		activity.finish();
	}
}
