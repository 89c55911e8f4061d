package cn.tordenix.android;

// 加载回调
final class AdLoadCallback implements AdRequestListener
{
	final AdBannerController owner;

	AdLoadCallback(AdBannerController requester)
	{
		owner = requester;
	}

	// 接收异常
	@Override
	public final void onRequestFailed()
	{
		owner.sendMessage(6, "加载广告失败！");
	}

	// 接收返回结果
	@Override
	public final void onRequestSuccess(String recvData)
	{
		String recvContent = AdRequester.parseResponse(recvData);

		// A null parsed response sends no message, so the owner hears neither success nor failure.
		if (recvContent != null)
		{
			if (recvContent == "0")
			{
				owner.sendMessage(6, "无广告匹配");
			}
			else if (!AdBannerController.parseAdData(owner, recvContent))
			{
				owner.sendMessage(6, "加载广告失败！！！");
			}
			else
			{
				// The ad data is loaded only after every record has parsed as valid.
				owner.adManager.load();
			}
		}
	}
}
