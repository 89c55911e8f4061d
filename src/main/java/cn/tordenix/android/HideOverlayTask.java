/*
 * Posted by reportClick two seconds after a click to hide the overlay and reopen click handling.
 */
package cn.tordenix.android;

public final class HideOverlayTask implements Runnable
{
	final AdBannerController	owner;

	HideOverlayTask(AdBannerController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.hideOverlay();
	}
}
