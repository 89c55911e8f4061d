/*
 * Handler that applies in-screen ad status codes to a TordenixInScreenAd and then tells its
 * listener. It records the new status, shows or hides the ad, and forwards error text from the
 * "data" Bundle entry.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class InScreenAdHandler  extends Handler{

	final TordenixInScreenAd inScreenAd;
	InScreenAdHandler(TordenixInScreenAd inScreenAd) {
		this.inScreenAd=inScreenAd;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(!Thread.currentThread().isInterrupted()){
			String data="";
			switch (msg.what) {
			case TordenixInScreenAd.INSCREEN_STATUS_NONET: // 网络错误
				this.inScreenAd.status=TordenixInScreenAd.INSCREEN_STATUS_NONET;
				if(this.inScreenAd.onInScreenAdListener!=null){
					this.inScreenAd.onInScreenAdListener.onNetWorkError();
				}
				break;
			case TordenixInScreenAd.INSCREEN_STATUS_LOADOK: // 加载成功，已关闭时忽略
				// A load that finishes after a close is ignored, so a closed ad does not reappear.
				if(this.inScreenAd.status!=TordenixInScreenAd.INSCREEN_STATUS_CLOSE){
					this.inScreenAd.status=TordenixInScreenAd.INSCREEN_STATUS_LOADOK;
					// The ad is shown at once if a load was requested or auto-close is off;
					// otherwise it stays loaded but hidden.
					if((this.inScreenAd.loadRequested||this.inScreenAd.autoClose==false)){
						this.inScreenAd.ShowInScreenAd();
					}
					if(this.inScreenAd.onInScreenAdListener!=null){
						this.inScreenAd.onInScreenAdListener.onLoadAdOk();
					}
				}
				break;
			case TordenixInScreenAd.INSCREEN_STATUS_LOADERROR: // 加载失败
				this.inScreenAd.status=TordenixInScreenAd.INSCREEN_STATUS_LOADERROR;
				data=msg.getData().getString("data");
				this.inScreenAd.DisScreenAd();
				if(this.inScreenAd.onInScreenAdListener!=null){
					this.inScreenAd.onInScreenAdListener.onLoadAdError(data);
				}
				break;
			case TordenixInScreenAd.INSCREEN_STATUS_CLOSE: // 关闭
				this.inScreenAd.status=TordenixInScreenAd.INSCREEN_STATUS_CLOSE;
				this.inScreenAd.DisScreenAd();
				if(this.inScreenAd.onInScreenAdListener!=null){
					this.inScreenAd.onInScreenAdListener.onClose();
				}
				break;
			}
		}
	    super.handleMessage(msg);
	}
}
