package cn.tordenix.android;

import android.view.View;

/**
 * Shows the close button once the ad has been on screen for its seconds.
 */
public final class ShowTask implements Runnable
{
	final AdBannerController	owner;

	ShowTask(AdBannerController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if (owner.closeButton != null)
		{
			owner.closeButton.setVisibility(View.VISIBLE);
			owner.closeButton.bringToFront();
		}
	}
}
