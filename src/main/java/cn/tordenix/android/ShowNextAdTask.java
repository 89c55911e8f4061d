/*
 * Posted by AdRotator.scheduleNextAd. It runs rotateAd, which posts it again for the next ad.
 */
package cn.tordenix.android;

public final class ShowNextAdTask implements Runnable {
	final AdRotator rotator;

	ShowNextAdTask(AdRotator rotator) { 
		this.rotator = rotator;
	}

	@Override
	public final void run() {
		rotator.logger.i("stopDelayAnimation");
		rotator.rotateAd();
	}
}
