/*
 * Handler on the banner view's looper that turns error, no-network and loaded codes into calls on
 * the view's banner listener, if one is set. For errors the text comes from the "data" Bundle
 * entry filled in by sendMessage.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class BannerAdHandler extends Handler{

	final TordenixAdView adView;
	BannerAdHandler(TordenixAdView adView) {
		this.adView=adView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			// Start value only; the error branch replaces it with the Bundle text, which is null
			// if the sender passed no text.
			String data="";
			switch (msg.what) {
			case TordenixAdView.INSCREENLISTEN_ERROR: // 加载失败
				data=msg.getData().getString("data");
				if(adView.onBannerAdListener!=null){
					adView.onBannerAdListener.onLoadAdError(data);
				}
				break;
			case TordenixAdView.INSCREENLISTEN_NONET: // 网络错误
				if(adView.onBannerAdListener!=null){
					adView.onBannerAdListener.onNetWorkError();
				}
				break;
			case TordenixAdView.INSCREENLISTEN_OK: // 加载成功
				if(adView.onBannerAdListener!=null){
					adView.onBannerAdListener.onLoadAdOk();
				}
				break;
			}
		}
		super.handleMessage(msg);
	}
}
