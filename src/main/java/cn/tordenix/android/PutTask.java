package cn.tordenix.android;

/**
 * Runs showReportSeconds after show(), unless cancelCallbacks removes it first.
 */
public final class PutTask implements Runnable
{
	final AdBannerController	owner;

	PutTask(AdBannerController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// 类型1且未开启汇报时不发送
		if (owner.adManager.kind != 1 || AdConfig.timeoutReportEnabled)
		{
			owner.reporter.sendTimeoutReport(owner.request.getTimeoutReportUrl(owner.adCode, owner.adManager.getName()));
		}
	}
}
