/*
 * Receives the outcome of the ad request sent by load() and turns it into either message 6 for
 * listenerHandler or a call to adManager.load(). A failed request, a null parsed reply, the reply
 * "0" and a reply that parseAdData rejects each send message 6 with a different text.
 */
package cn.tordenix.android;

// 加载回调
final class AdLoadCallback implements AdRequestListener
{
	final AdBannerController owner;

	AdLoadCallback(AdBannerController owner)
	{
		this.owner = owner;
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

		if (recvContent != null)
		{
			if ("0".equals(recvContent))
			{
				owner.sendMessage(6, "无广告匹配");
			}
			else if (!AdBannerController.parseAdData(owner, recvContent))
			{
				owner.sendMessage(6, "加载广告失败！！！");
			}
			else
			{
				owner.adManager.load();
			}
		}
		else
		{
			owner.sendMessage(6, "请求数据异常");
		}
	}
}
