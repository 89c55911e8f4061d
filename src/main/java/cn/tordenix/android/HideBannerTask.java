package cn.tordenix.android;

public final class HideBannerTask implements Runnable {
	final AdRotator rotator;

	HideBannerTask(AdRotator paramAdRotator) {
		rotator = paramAdRotator;
	}
	@Override
	public final void run() {
		rotator.logger.i("HideBannerTask");
		rotator.hideBanner();
	}
}
