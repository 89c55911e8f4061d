/*
 * Runs on uiHandler's thread and routes messages 2 and 3 to handleLoadResult for its owner. Other
 * codes are ignored, and nothing is routed while the current thread is interrupted.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

// 消息循环
final class MessageHandler extends Handler
{
	final AdBannerController owner;

	MessageHandler(AdBannerController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// 主消息循环
		if (!Thread.currentThread().isInterrupted())
		{
			switch (msg.what)
			{
			case 2:
			case 3:
				AdBannerController.handleLoadResult(owner);
				break;
			default:
				break;
			}
		}
		super.handleMessage(msg);
	}
}
