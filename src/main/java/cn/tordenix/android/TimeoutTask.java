package cn.tordenix.android;

/**
 * The load timeout of a non-silent interstitial: unless the ad has loaded, everything is cancelled
 * and the failure sent as message 6.
 */
public final class TimeoutTask implements Runnable
{
	final AdBannerController	owner;

	TimeoutTask(AdBannerController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if (owner.adManager.getLoadState() != 2)
		{
			owner.cancelCallbacks();
			owner.sendMessage(6, "加载广告超时");
		}
	}
}
