/*
 * Handler that AdRotator passes to each AdController. A message with what 2 or 3 re-checks the ads
 * loaded so far and then starts display, loads the next batch or reports failure.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Handles messages from all the ad requesters.
 * 
 */
final class AdMessageHandler extends Handler {
	final AdRotator rotator;

	AdMessageHandler(AdRotator rotator) {
		this.rotator = rotator;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
		switch (msg.what) {

		case 2:
		case 3:
			int i = 1;
			if (!rotator.ads.isEmpty()) {

				// The first loaded ad still in state 0 or 1 clears i and ends the scan, so no
				// further batch loads until it settles.
				for (int it = 0; it < rotator.loadedCount; it++) {

					AdController picAd = (AdController) rotator.ads.get(it);
					if (picAd.getLoadState() == 0
							|| picAd.getLoadState() == 1) {
						i = 0;
						break;
					}
					if (picAd.getLoadState() == 2) {
						// The first state-2 ad seen starts display once: it sends load report "1",
						// posts result 2, lays out the ads and shows one.
						if (!rotator.started) {
							rotator.logger.i("m_bStartAdT:"+rotator.started);
							rotator.started=true;
							String strUrl=rotator.config.getLoadReportUrl(rotator.adCode,"1");
							rotator.reporter.sendLoadReport(strUrl);
							rotator.postResult(2, "");
							rotator.layoutAds();
							rotator.showCurrentAd();
						}
					}

				}
			}
			// With nothing pending, the next batch loads. Once every ad is loaded and display
			// never started, load report "2" is sent and result 1 is posted.
			if (i != 0) {
				if (rotator.loadedCount < rotator.ads.size())
					rotator.loadNextAds();
				else if (!rotator.started){
					String strUrl=rotator.config.getLoadReportUrl(rotator.adCode,"2");
					rotator.reporter.sendLoadReport(strUrl);
					rotator.postResult(1, "加载广告失败");
				}
			}
			break;
		}
		}
		super.handleMessage(msg);
	}
}
