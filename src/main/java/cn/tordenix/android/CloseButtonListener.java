package cn.tordenix.android;

import android.view.View;

// 关闭按钮监听
final class CloseButtonListener implements View.OnClickListener
{
	final AdBannerController	owner;

	CloseButtonListener(AdBannerController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		owner.cancelCallbacks();
		owner.sendMessage(7, "");
	}
}
