/*
 * Posted by onAdClick 2 s after the banner shows. It hides the banner, which lets the next click
 * through.
 */
package cn.tordenix.android;

public final class HideBannerTask implements Runnable {
	final AdRotator rotator;

	HideBannerTask(AdRotator rotator) {
		this.rotator = rotator;
	}
	@Override
	public final void run() {
		rotator.logger.i("HideBannerTask");
		rotator.hideBanner();
	}
}
