/*
 * Posted by AdRotator.scheduleTimeout. It marks timeoutReported so resume won't post it again,
 * then sends the timeout report for the current ad. Kind-1 ads are skipped when
 * AdConfig.timeoutReportEnabled is off.
 */
package cn.tordenix.android;

public final class TimeoutReportTask implements Runnable {
	final AdRotator rotator;

	TimeoutReportTask(AdRotator rotator) {
		this.rotator = rotator;
	}

	@Override
	public final void run() {
		rotator.logger.i("TimeoutReportTask");
		int index = rotator.currentIndex % rotator.ads.size();
		if(index<rotator.ads.size()){
		AdController ad = (AdController) rotator.ads.get(index);
		rotator.timeoutReported = true;
		if(ad.kind!=1||AdConfig.timeoutReportEnabled)
		{
			rotator.reporter.sendTimeoutReport(rotator.config.getTimeoutReportUrl(rotator.adCode, ad.getName()));
		}
		}
	}
}
